/*
 * Runs push registration against the local ServiceServer with a com.google.android.gms package
 * installed and READ_PHONE_STATE granted. It then polls until the server holds a GCM_MEMBER form
 * for this test's user and the gcm preferences record the send as done. The tests check that
 * starting ActivityMain registers the Firebase token with the package name and version, that a
 * stored registration with reg version 0 is replaced, and that a refused send leaves the sent flag
 * false so the next register call posts again.
 */
package app.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.PrefKeys;
import app.util.PrefHelper;
import host.ServiceServer;
import kr.co.teltavik.me.activity.ActivityMain;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A user id built from nanoTime keeps forms from other runs on the shared server from
     * matching.
     */
    private final String userId = "gcm-user-" + System.nanoTime();
    private ServiceServer server;

    @Before
    public void setUp() throws Exception {
        server = ServiceServer.startOnce();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PrefHelper.putString(app, PrefKeys.userInfoPrefName, PrefKeys.userIdKey, userId);
    }

    /** The server's record of this test's user once the app has stored the send as done (bounded wait). */
    private Map<String, String> record() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), because the send completes while
        // the test keeps running.
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> form : server.records(ServiceServer.GCM_MEMBER)) {
                // Both conditions are required, because the server record can appear before the
                // preference is written.
                if (userId.equals(form.get("loginid")) && sent()) return form;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private boolean sent() {
        return PrefHelper.getBoolean(app, PrefKeys.gcmPrefName, PrefKeys.gcmSendKey, false);
    }

    @Test
    public void startOfActivityMainRegistersOnTheServer() throws Exception {
        Robolectric.buildActivity(ActivityMain.class).setup();

        Map<String, String> form = record();
        assertNotNull(form);
        // Fetching the token again must give the value that was sent and the value stored under
        // regIdKey.
        String token = FirebaseInstanceId.getInstance().getToken("YOUR_GCM_SENDER_ID", "FCM");
        assertEquals(token, form.get("gcmid"));
        assertEquals(app.getPackageName(), form.get("pkgname"));
        assertEquals("1.0.0", form.get("ver"));
        assertFalse(form.get("uid").isEmpty());
        assertEquals(token, PrefHelper.getString(app, PrefKeys.gcmPrefName, PrefKeys.regIdKey));
        assertEquals(1, PrefHelper.getInt(app, PrefKeys.gcmPrefName, PrefKeys.regVersionKey));
    }

    @Test
    public void staleRegVersionForcesANewRegistration() throws Exception {
        PrefHelper.putString(app, PrefKeys.gcmPrefName, PrefKeys.regIdKey, "old-id");
        // A stored id with version 0 and the sent flag true; the outdated version must still force
        // a new registration.
        PrefHelper.putInt(app, PrefKeys.gcmPrefName, PrefKeys.regVersionKey, 0);
        PrefHelper.putBoolean(app, PrefKeys.gcmPrefName, PrefKeys.gcmSendKey, true);

        new GcmRegistrar().register(app);

        Map<String, String> form = record();
        assertNotNull(form);
        // The posted gcmid is a fresh token rather than the stored "old-id".
        assertFalse("old-id".equals(form.get("gcmid")));
        assertEquals(1, PrefHelper.getInt(app, PrefKeys.gcmPrefName, PrefKeys.regVersionKey));
    }

    @Test
    public void refusedSendIsRetriedOnTheNextRegister() throws Exception {
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With an empty version name the server refuses the send.
        self.versionName = "";
        new GcmRegistrar().register(app);
        // Waits for the sent key to exist at all; its appearance with the value false shows the
        // attempt finished and was stored as not sent.
        for (int i = 0; i < 100 && !PrefHelper.contains(app, PrefKeys.gcmPrefName, PrefKeys.gcmSendKey); i++) {
            Thread.sleep(50);
        }
        assertTrue(PrefHelper.contains(app, PrefKeys.gcmPrefName, PrefKeys.gcmSendKey));
        assertFalse(sent());

        self.versionName = "1.0.0";
        // After the version is restored, a second register call posts the form, and record() then
        // finds it with the sent flag true.
        new GcmRegistrar().register(app);

        assertNotNull(record());
    }
}
