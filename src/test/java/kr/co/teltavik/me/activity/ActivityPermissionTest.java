/*
 * Follows a permission round trip from PermissionUtil through ActivityPermission. With two
 * permissions denied, the check returns false and starts ActivityPermission for a result with
 * request code 9090, passing the missing names under "all_permission". That activity requests
 * exactly those names. It finishes with RESULT_CANCELED when any answer is a denial and with
 * RESULT_OK when every answer is a grant. Once the permissions are granted, the check returns true
 * and starts nothing.
 */
package kr.co.teltavik.me.activity;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.util.PermissionUtil;

@RunWith(RobolectricTestRunner.class)
public class ActivityPermissionTest {

    @Test
    public void missingPermissionsAreAskedAndAnsweredOkOnlyWhenAllGranted() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        String[] missing = {READ_PHONE_STATE, GET_ACCOUNTS};
        // Both permissions are denied so the check reports both as missing, in this array's order,
        // which the extra must match.
        shadowOf(main.getApplication()).denyPermissions(missing);

        assertFalse(PermissionUtil.checkAndRequestPermissions(main));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityPermission.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9090, started.requestCode);
        assertArrayEquals(missing, started.intent.getStringArrayExtra("all_permission"));

        // Each answer case builds its own ActivityPermission from the same intent, so one case's
        // finish state does not affect the other.
        ActivityPermission denied = Robolectric.buildActivity(ActivityPermission.class, started.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(missing, request.requestedPermissions);
        // One denial among the two answers is enough for the cancelled result.
        denied.onRequestPermissionsResult(request.requestCode, missing, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());

        ActivityPermission granted = Robolectric.buildActivity(ActivityPermission.class, started.intent).setup().get();
        // The application grants both permissions before the answer arrives, so the granted result
        // agrees with the permission state.
        shadowOf(main.getApplication()).grantPermissions(missing);
        granted.onRequestPermissionsResult(request.requestCode, missing, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());

        // Clears the starts recorded earlier, so the null below shows that the second check
        // started no activity.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        assertTrue(PermissionUtil.checkAndRequestPermissions(main));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
