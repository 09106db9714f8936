/*
 * Exercises the JavaScript bridge that ActivityMain registers as "AndroidBridge" by calling its
 * methods directly, as the page would. Each test then checks the result in preferences, toasts,
 * permission requests, ServiceServer records, log lines or started intents. The @Before method
 * builds a fresh activity and fetches its bridge, so each test starts from the activity's launch
 * state. IGAW events are checked through messages logged under the tag "IGAWorks", and network
 * posts through records that ServiceServer keeps per endpoint.
 */
package kr.co.teltavik.me.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.igaworks.commerce.IgawCommerce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.PrefHelper;
import host.ServiceServer;
import kr.co.teltavik.me.activity.ActivityMain;
import kr.co.teltavik.me.google.R;

@RunWith(RobolectricTestRunner.class)
public class DWebInterfaceTest {

    /**
     * The bridge's permission and phone-number methods are about this permission.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private ActivityMain activity;
    private DWebInterface bridge;

    @Before
    public void startActivityMain() {
        activity = Robolectric.setupActivity(ActivityMain.class);
        WebView webView = activity.findViewById(R.id.wv_main);
        // The bridge is the WebView's interface object itself, so calls on it run the same code
        // the page reaches.
        bridge = (DWebInterface) shadowOf(webView).getJavascriptInterface("AndroidBridge");
    }

    @Test
    public void pushChoiceAndJoinedUserAreStored() {
        // "Y" and "N" round-trip through requestPushStatus. Each change shows the matching push-on
        // or push-off toast string.
        bridge.requestSetPush("Y");
        assertEquals("Y", bridge.requestPushStatus());
        assertEquals(activity.getString(R.string.set_push_on), ShadowToast.getTextOfLatestToast());
        bridge.requestSetPush("N");
        assertEquals("N", bridge.requestPushStatus());
        assertEquals(activity.getString(R.string.set_push_off), ShadowToast.getTextOfLatestToast());

        // A joined user's id is stored under the user-info preference file and the user-id key.
        bridge.onJoin("member7a");
        assertEquals("member7a", PrefHelper.getString(activity, "pref_name_user_info", "pref_key_user_id"));
    }

    @Test
    public void pageReadsVersionDeviceIdTokenAndPhoneNumber() {
        // ANDROID_ID is set before it is read, so getDeviceId must return "a1b2c3d4".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        final String[] token = new String[1];
        // The token is read through the same FirebaseInstanceId call, so the expected value is
        // whatever that call yields in this run.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, r -> token[0] = r.getToken());

        // Version values are those of this test build.
        assertEquals(1, bridge.getVersionCheck());
        assertEquals("1.0.0", bridge.requestAppver());
        assertEquals("a1b2c3d4", bridge.getDeviceId());
        assertEquals(token[0], bridge.getFcmToken());
        // Without the phone permission, the phone number comes back as an empty string.
        assertEquals("", bridge.getPhoneNumber());
    }

    @Test
    public void permissionStateRequestsPhoneStateAndToastsDenial() {
        // At first the permission is not held. Asking for it requests only the phone permission,
        // with request code 100.
        assertFalse(bridge.getPermissionState());
        bridge.setPermissionState();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {PHONE}, request.requestedPermissions);

        // A denied answer toasts the fixed denial text. A granted answer adds no toast, so the
        // count is unchanged.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("권한이 거부되어있습니다.", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        int toasts = ShadowToast.shownToastCount();
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(bridge.getPermissionState());
        // Once the permission is granted, setPermissionState requests nothing, and the last
        // request is still the same object.
        bridge.setPermissionState();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void setDeviceInfoPostsPhoneInfoAndReturnsServerResult() throws Exception {
        // The server is started once and shared across tests, so the record count is taken as a
        // baseline rather than assumed to be zero.
        ServiceServer server = ServiceServer.startOnce();
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        // The stored line number "+821055507007" must arrive as "01055507007": the +82 country
        // prefix is replaced by a leading 0.
        shadowOf(activity.getApplicationContext().getSystemService(TelephonyManager.class)).setLine1Number("+821055507007");
        int before = server.records(ServiceServer.PHONE_INFO).size();
        assertTrue(bridge.setDeviceInfo("noti-7a"));
        List<Map<String, String>> records = server.records(ServiceServer.PHONE_INFO);
        assertEquals(before + 1, records.size());
        // The posted form puts the phone number in the field named deviceId and the argument in
        // the field named email.
        assertEquals("01055507007", records.get(before).get("deviceId"));
        assertEquals("noti-7a", records.get(before).get("email"));

        // the server refuses a form without its email field, and the page gets that answer
        assertFalse(bridge.setDeviceInfo(""));
        // An unchanged count shows the refused form left no record.
        assertEquals(before + 1, server.records(ServiceServer.PHONE_INFO).size());
    }

    @Test
    public void igawEventsReachAdbrixWithTheirValues() {
        bridge.onIGAWFirstTimeExperience("tutorial7a");
        bridge.onIGAWRetention("level7a");
        // Purchases 1 to 8 are sent with i as the currency index. The expected log maps i to
        // IgawCommerce.Currency.values()[i - 1], so 1 maps to the first constant.
        for (int i = 1; i <= 8; i++) {
            bridge.onIGAWInAppPurchasing("plog" + i, "order7a", "sku7a", 1.5, 1.0, 2, "cat7a", i);
        }

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IGAWorks")) logged.add(item.msg);
        assertTrue(logged.contains("firstTimeExperience tutorial7a"));
        assertTrue(logged.contains("retention level7a"));
        for (int i = 1; i <= 8; i++) {
            // The message lists the arguments in call order, then the currency, the category, null
            // and MobilePayment.
            assertTrue(logged.contains("purchase plog" + i + " order7a sku7a 1.5 1.0 2 "
                    + IgawCommerce.Currency.values()[i - 1] + " cat7a null MobilePayment"));
        }
    }

    @Test
    public void urlSchemasAndCustomTabsStartTheirActivities() {
        // The one-argument form opens the URL with ACTION_VIEW.
        bridge.urlSchemasAction("https://m.service.example/event");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://m.service.example/event"), intent.getData());

        // Type 1 dials the tel: URI as given.
        bridge.urlSchemasAction(1, "tel:0215881234");
        intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:0215881234"), intent.getData());

        // Type 2 rewrites videotel: to tel: and adds both video-call extras set to true.
        bridge.urlSchemasAction(2, "videotel:01055507007");
        intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:01055507007"), intent.getData());
        assertTrue(intent.getBooleanExtra("videocall", false));
        assertTrue(intent.getBooleanExtra("android.intent.extra.VTCallDialer", false));

        // Type 3 views the URL with the video/mp4 type.
        bridge.urlSchemasAction(3, "https://m.service.example/clip.mp4");
        intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://m.service.example/clip.mp4"), intent.getData());
        assertEquals("video/mp4", intent.getType());

        // Registering an activity with a MAIN and LAUNCHER filter gives the package a launch
        // target, which type 4 starts.
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        bridge.urlSchemasAction(4, "com.example.game");
        assertEquals(game, nextStarted().getComponent());
        // A package that is not installed starts nothing.
        bridge.urlSchemasAction(4, "com.example.absent");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // an installed package without a launcher activity starts nothing
        packages.addActivityIfNotPresent(new ComponentName("com.example.sync", "com.example.sync.Job"));
        bridge.urlSchemasAction(4, "com.example.sync");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Custom tabs must still start an ACTION_VIEW intent for the given URL.
        bridge.openCustomTabs("https://m.service.example/notice");
        intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://m.service.example/notice"), intent.getData());
    }

    /**
     * Takes the next started intent and fails if none was started.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
