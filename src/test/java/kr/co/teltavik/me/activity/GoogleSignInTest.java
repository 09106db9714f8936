/*
 * Covers the googleLogin call on the page bridge registered as "AndroidBridge". When the device
 * already has a Google account, login loads the sns login URL directly. Without an account, the
 * activity starts the platform account chooser with request code 0. The account name returned in
 * that result leads to the same URL. assertLoginUrl reads the activity's private googleApiClient
 * by reflection to learn the person id the URL must carry.
 */
package kr.co.teltavik.me.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.teltavik.me.google.R;
import kr.co.teltavik.me.web.DWebInterface;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * One address serves both as the device account and as the expected email query parameter.
     */
    private static final String EMAIL = "h5.signin@gmail.com";

    @Test
    public void googleLoginWithAccountLoadsLoginUrl() throws Exception {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        addAccount(activity);

        bridge(activity).googleLogin();
        assertLoginUrl(activity);
    }

    @Test
    public void googleLoginWithoutAccountResolvesThroughChooser() throws Exception {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);

        bridge(activity).googleLogin();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, chooser.requestCode);
        // Only the component is compared. A chooser intent built for the "com.google" account type
        // supplies the expected target.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)
                .getComponent(), chooser.intent.getComponent());

        // The account is added before the result is delivered, so the name returned by the chooser
        // refers to an account that exists on the device.
        addAccount(activity);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        assertLoginUrl(activity);
    }

    private static void addAccount(Activity activity) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(EMAIL, "com.google"));
    }

    private static DWebInterface bridge(Activity activity) {
        // The bridge is the object that ActivityMain attached to its WebView under the name
        // "AndroidBridge".
        return (DWebInterface) shadowOf((WebView) activity.findViewById(R.id.wv_main)).getJavascriptInterface("AndroidBridge");
    }

    private static void assertLoginUrl(ActivityMain activity) throws Exception {
        // Idles the main looper so that login work posted by the activity finishes before the
        // loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        Field client = ActivityMain.class.getDeclaredField("googleApiClient");
        client.setAccessible(true);
        // The id comes from the same client the activity holds, so the expected URL matches
        // whatever person that client reports. The URL has the form ...?id=<id>&email=<account>.
        String id = Plus.PeopleApi.getCurrentPerson((GoogleApiClient) client.get(activity)).getId();
        assertEquals("https://app.service.example/api/sns_login/and_google_login.php?id=" + id + "&email=" + EMAIL,
                shadowOf((WebView) activity.findViewById(R.id.wv_main)).getLastLoadedUrl());
    }
}
