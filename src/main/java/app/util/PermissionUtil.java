package app.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.store.StoreType;
import kr.co.teltavik.me.activity.ActivityPermission;
import kr.co.teltavik.me.activity.MeApplication;

/**
 * 런타임 퍼미션과 관련한 부분 처리를 담당하는 static 메소드 모임.
 *
 */
public final class PermissionUtil {

    /**
     * TAG.
     */
    private final static String TAG = "PermissionUtil";

    /**
     * READ_CALENDAR.
     */
    public static final String PERMISSION_READ_CALENDAR = "android.permission.READ_CALENDAR";
    /**
     * WRITE_CALENDAR.
     */
    public static final String PERMISSION_WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    /**
     * CAMERA.
     */
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    /**
     * READ_CONTACTS.
     */
    public static final String PERMISSION_READ_CONTACTS = "android.permission.READ_CONTACTS";
    /**
     * WRITE_CONTACTS.
     */
    public static final String PERMISSION_WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    /**
     * ACCESS_FINE_LOCATION.
     */
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * ACCESS_COARSE_LOCATION.
     */
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * RECORD_AUDIO.
     */
    public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    /**
     * READ_PHONE_STATE.
     */
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    /**
     * CALL_PHONE.
     */
    public static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";
    /**
     * READ_CALL_LOG.
     */
    public static final String PERMISSION_READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    /**
     * WRITE_CALL_LOG.
     */
    public static final String PERMISSION_WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    /**
     * ADD_VOICEMAIL.
     */
    public static final String PERMISSION_ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    /**
     * USE_SIP.
     */
    public static final String PERMISSION_USE_SIP = "android.permission.USE_SIP";
    /**
     * PROCESS_OUTGOING_CALLS.
     */
    public static final String PERMISSION_PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    /**
     * BODY_SENSORS.
     */
    public static final String PERMISSION_BODY_SENSORS = "android.permission.BODY_SENSORS";
    /**
     * USE_FINGERPRINT.
     */
    public static final String PERMISSION_USE_FINGERPRINT = "android.permission.USE_FINGERPRINT";
    /**
     * SEND_SMS.
     */
    public static final String PERMISSION_SEND_SMS = "android.permission.SEND_SMS";
    /**
     * RECEIVE_SMS.
     */
    public static final String PERMISSION_RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    /**
     * READ_SMS.
     */
    public static final String PERMISSION_READ_SMS = "android.permission.READ_SMS";
    /**
     * RECEIVE_WAP_PUSH.
     */
    public static final String PERMISSION_RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    /**
     * RECEIVE_MMS.
     */
    public static final String PERMISSION_RECEIVE_MMS = "android.permission.RECEIVE_MMS";
    /**
     * READ_CELL_BROADCASTS.
     */
    public static final String PERMISSION_READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS";
    /**
     * READ_HISTORY_BOOKMARKS.
     */
    public static final String PERMISSION_READ_HISTORY_BOOKMARKS = "com.android.browser.permission.READ_HISTORY_BOOKMARKS";
    /**
     * WRITE_HISTORY_BOOKMARKS.
     */
    public static final String PERMISSION_WRITE_HISTORY_BOOKMARKS = "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS";

    /**
     * permission activity request code.
     */
    private final static int REQUEST_CODE_PERMISSION_LIST = 9090;

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 런타임 퍼미션 지원 운영체제 여부.
     * @return 사용가능여부
     */
    public static boolean isRuntimePermissionSupported() {
        // Runtime permissions arrived in API 23 (M). Below that, permissions are granted at
        // install, so every check in this class reports them as granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * checks if the given permission is granted.
     * @param result granted result
     * @return granted status
     */
    public static boolean isGranted(int result) {
        // Any result other than PERMISSION_GRANTED counts as not granted, PERMISSION_DENIED (-1)
        // included.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * check missing permissions and run the permission activity.
     *
     * @param activity activity
     * @return check result. if there are missing permissions, return false. Otherwise true.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {

        // check API version.
        if (!isRuntimePermissionSupported()) return true;

        // A false return means ActivityPermission has been started. The caller handles the outcome
        // in onActivityResult with REQUEST_CODE_PERMISSION_LIST (9090).
        Intent intent = new Intent();
        // If ActivityPermission is already in the task, FLAG_ACTIVITY_CLEAR_TOP brings that
        // instance forward instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<String> missingPermissions;
        // ONESTORE builds also require RECEIVE_SMS. Every other store type checks only
        // READ_PHONE_STATE and GET_ACCOUNTS.
        if (MeApplication.getAppType() != StoreType.ONESTORE) {
            missingPermissions = collectMissingPhoneAccountPermissions(activity);
        } else {
            missingPermissions = collectMissingPhoneSmsAccountPermissions(activity);
        }

        // check permission check list size.
        if (missingPermissions == null || missingPermissions.size() == 0) return true;

        // ActivityPermission receives the missing names under "all_permission" as a String[] in
        // check order. If only the account permission is missing, it gets
        // {"android.permission.GET_ACCOUNTS"}.
        intent.putExtra("all_permission", missingPermissions.toArray(new String[missingPermissions.size()]));
        intent.setClass(activity, ActivityPermission.class);
        // The request is not awaited: this returns false at once, and the grant result arrives
        // later.
        activity.startActivityForResult(intent, REQUEST_CODE_PERMISSION_LIST);
        return false;
    }

    /**
     * Check permissions enabled for phone and account.
     *
     * @param context The Context to check for permission against.
     * @return Whether all granted.
     */
    public static boolean hasPhoneAndAccountPermissions(Context context) {
        // True only if both are granted, and always true below API 23.
        return hasPermissions(context,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS});
    }

    /**
     * Check to a specific permission.
     *
     * @param context The Context to check for permission against.
     * @param permission permission name.
     * @return Whether all granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 the permission is reported as granted without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(context, permission);
        } else {
            return true;
        }
    }

    /**
     * Check permissions enabled.
     *
     * @param context The Context to check for permission against.
     * @param permissions permission name.
     * @return Whether all granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The loop stops at the first denied permission, and an empty array yields true.
            for (String permission : permissions) {
                if (!checkSelfPermission(context, permission)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * checks if all the given permission result are granted.
     * @param grantResults int.
     * @return all granted or not.
     */
    public static boolean areAllGranted(int[] grantResults) {
        // An empty grantResults yields true, and an empty array is also what arrives when the
        // platform cancels a request.
        boolean result = true;
        for (int grantResult: grantResults) {
            if (!isGranted(grantResult)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * request permissions if needed.
     * @param activity activity.
     * @param permissions permission name.
     * @param requestCode onActivityResult request code.
     */
    public static void requestPermissionsIfNeeded(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        // Below API 23 nothing is requested and no callback arrives, so callers must not wait for
        // onRequestPermissionsResult there.
        if (isRuntimePermissionSupported()) {
            requestRuntimePermissions(activity, permissions, requestCode);
        }
    }

    /**
     * request runtime permissions. do not call this method directly. use "requestPermissionsIfNeeded" method instead.
     * @param activity activity.
     * @param permissions permission name.
     * @param requestCode onActivityResult request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestRuntimePermissions(Activity activity, String[] permissions, int requestCode) {
        // A null activity fails fast with IllegalArgumentException rather than a
        // NullPointerException from the call below.
        if (activity == null) {
            throw new IllegalArgumentException("Given activity is null.");
        }

        // Activity.requestPermissions exists only from API 23, hence the SDK check in
        // requestPermissionsIfNeeded. The answer arrives asynchronously in
        // onRequestPermissionsResult under requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * check self permission (using context). do not call this method directly.
     * use "hasPermission" instead.
     * @param context context.
     * @param permission permission name.
     * @return granted or not.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkSelfPermission(Context context, String permission) {
        // Context.checkSelfPermission exists only from API 23, so every shown caller reaches it
        // behind an SDK_INT check.
        return isGranted(context.checkSelfPermission(permission));
    }

    /**
     * 필수 권한 미획득 목록 획득.
     * @param context context
     * @return missing permission list.
     */
    private static List<String> collectMissingPhoneAccountPermissions(Context context) {
        // The list is never null, and it is empty when both permissions are held.
        List<String> missingPermissions = new ArrayList<>();

        boolean phonePermission = hasPermission(context, PermissionUtil.PERMISSION_READ_PHONE_STATE);
        boolean accountPermission = hasPermission(context, Manifest.permission.GET_ACCOUNTS);

        // permission management phone permission and account permission.
        if (!accountPermission || !phonePermission) {

            // The order is fixed, phone then account, and ActivityPermission receives the names in
            // this order.
            if (!phonePermission) {
                missingPermissions.add(PermissionUtil.PERMISSION_READ_PHONE_STATE);
            }

            if (!accountPermission) {
                missingPermissions.add(Manifest.permission.GET_ACCOUNTS);
            }
        }

        return missingPermissions;
    }

    /**
     * 필수 권한 미획득 목록 획득. 원스토어 전용.
     * @param context context
     * @return missing permission list.
     */
    private static List<String> collectMissingPhoneSmsAccountPermissions(Context context) {
        // The list is never null, and it is empty when the phone, account and SMS permissions are
        // all held.
        List<String> missingPermissions = new ArrayList<>();

        boolean phonePermission = hasPermission(context, PermissionUtil.PERMISSION_READ_PHONE_STATE);
        boolean accountPermission = hasPermission(context, Manifest.permission.GET_ACCOUNTS);
        boolean smsPermission = hasPermission(context, PermissionUtil.PERMISSION_RECEIVE_SMS);

        // permission management phone, account and sms permission.
        if (!accountPermission || !phonePermission || !smsPermission) {

            if (!phonePermission) {
                missingPermissions.add(PermissionUtil.PERMISSION_READ_PHONE_STATE);
            }

            if (!accountPermission) {
                missingPermissions.add(Manifest.permission.GET_ACCOUNTS);
            }

            // RECEIVE_SMS is checked only on this ONESTORE path and is added last.
            if (!smsPermission) {
                missingPermissions.add(PermissionUtil.PERMISSION_RECEIVE_SMS);
            }
        }


        return missingPermissions;
    }

    /**
     * Check permissions enabled for phone, sms, and account.
     *
     * @param context The Context to check for permission against.
     * @return Whether all granted.
     */
    public static boolean hasPhoneSmsAndAccountPermissions(Context context) {
        // These are the same three permissions the ONESTORE missing-list check uses. True only if
        // all three are granted, and always true below API 23.
        return hasPermissions(context,
                new String[] {
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.RECEIVE_SMS });
    }
}
