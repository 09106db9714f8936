/*
 * Delivers pushes as RECEIVE broadcasts and runs the PushNotificationService the receiver starts
 * until it stops itself with its wake lock released, then inspects what the notification manager
 * received. A simple push posts a big-text notification whose tap opens ActivityDummy, which
 * forwards webview_url to ActivityMain, and that URL loads; another URL makes ActivityMain load
 * the Google fill URL instead. An expand push posts a big-picture notification once its image is
 * read. A payload missing type or parameter posts nothing.
 */
package app.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import app.net.request.ApiUrls;
import app.store.StoreType;
import kr.co.teltavik.me.activity.ActivityDummy;
import kr.co.teltavik.me.activity.ActivityMain;
import kr.co.teltavik.me.google.R;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    /** Sends the push as GCM does and runs the service the receiver started until it stops itself. */
    private void push(String value) throws Exception {
        // The push body is the JSON string in the "value" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("value", value));
        // Idling delivers the broadcast, so the receiver has started the service before the test
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
        PushNotificationService service =
                Robolectric.buildService(PushNotificationService.class, started).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The wake lock must already be released by the time the service has stopped itself.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static String payload(String type, String subType, String webviewUrl, String imgUrl) throws Exception {
        JSONObject param = new JSONObject().put("title", "T1").put("msg", "M1")
                .put("webview_url", webviewUrl).put("img_url", imgUrl);
        // parameter is nested as a JSON string, not as an object.
        return new JSONObject().put("type", type).put("sub_type", subType).put("parameter", param.toString()).toString();
    }

    @Test
    public void simplePushPostsBigTextAndItsTapOpensTheUrl() throws Exception {
        String url = "https://m.service.example/event/1";
        push(payload("notification", "simple", url, null));

        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("T1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The message is used both as the text and as the big text.
        assertEquals("M1", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Sending the content PendingIntent records the activity start that a tap would cause.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDummy.class.getName(), tap.getComponent().getClassName());
        ActivityDummy dummy = Robolectric.buildActivity(ActivityDummy.class, tap).setup().get();
        Intent main = shadowOf(dummy).getNextStartedActivity();
        assertEquals(url, main.getStringExtra("url"));
        assertTrue(dummy.isFinishing());
        // loaded builds a new ActivityMain from the forwarded intent and reads the URL its WebView
        // last loaded.
        assertEquals(url, loaded(main));

        main.putExtra("url", "https://other.example/event/1");
        assertEquals(ApiUrls.getFillUrl(StoreType.GOOGLE), loaded(main));
    }

    private String loaded(Intent intent) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        return shadowOf((WebView) main.findViewById(R.id.wv_main)).getLastLoadedUrl();
    }

    @Test
    public void expandPushPostsBigPictureOnceTheImageIsRead() throws Exception {
        // A file URI to the launcher icon provides the image without any network access.
        String img = new File("src/main/res/mipmap-mdpi/ic_launcher.png").toURI().toString();
        push(payload("notification", "expand", null, img));

        // The picture is read in the background and the notification is posted later, so each poll
        // also idles the main looper.
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("T1", n.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("M1", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void payloadWithoutTypeOrParameterPostsNothing() throws Exception {
        // JSONObject.put with a null value removes the key, so these payloads lack type and then
        // parameter.
        push(new JSONObject(payload("notification", "simple", null, null)).put("type", null).toString());
        push(new JSONObject(payload("notification", "simple", null, null)).put("parameter", null).toString());
        // Both pushes still run until the service stops itself, since push asserts that, yet
        // neither posts a notification.
        assertEquals(0, notifications.size());
    }
}
