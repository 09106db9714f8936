package app.phone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;


/**
 * 전화번호 액티비티.
 *
 */
public class PhoneNumberActivity {


    /**
     * permission request code.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * context.
     */
    private Context context = null;

    /**
     * activity.
     */
    private Activity activity = null;

    /**
     * phone permission granted.
     */
    private boolean phonePermissionGranted;

    /**
     * 생성자.
     *
     * @param context 컨텍스트 오브젝트
     * @param activity 권한 요청에 사용할 액티비티
     */
    public PhoneNumberActivity(Context context, Activity activity) {
        // context serves the permission checks and the telephony lookup. activity is used only as
        // the target of permission requests.
        this.context = context;
        this.activity = activity;

        // 동적 permission 체크.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            this.phonePermissionGranted = false;
        }
    }

    /**
     * 전화 상태 권한이 없으면 요청한다.
     */
    public void requestPermission() {

        // 동적 permission 체크.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // The request goes to the given activity and is answered asynchronously in its result
            // callback under PERMISSION_REQUEST_CODE (100).
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_PHONE_STATE)) {

                // 이전에 사용자가 거절한 경우에도 다시 요청.
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
            } else {
                // otherwise, request the permission
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
            }
        }

    }

    /**
     * 권한이 없으면 요청한 뒤 전화번호를 조회한다. +82 국가번호는 0으로 바꾼다.
     *
     * @return 전화번호
     */
    public String getPhoneNumber() {

        // 동적 permission 체크.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // requestPermissions returns before the user answers, so the lookup below runs in this
            // same call whether or not the permission has been granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_PHONE_STATE)) {

                // 이전에 사용자가 거절한 경우에도 다시 요청.
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
            } else {
                // otherwise, request the permission
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
            }
        }

        // get phone number.
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null or "" when the number is unknown, and either is returned
        // as is.
        String phoneNumber = telephonyManager.getLine1Number();

        if (phoneNumber != null && phoneNumber.startsWith("+82")) {
            // The country code is swapped for a leading 0, so "+821012345678" becomes
            // "01012345678". Numbers without "+82" are returned unchanged.
            return phoneNumber.replace("+82", "0");
        } else {
            return phoneNumber;
        }
    }

    /**
     * 전화 상태 권한 획득 여부.
     *
     * @return 권한 획득 여부
     */
    public boolean isPermissionGranted() {
        // 동적 permission 체크.
        this.phonePermissionGranted = (ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        // The cached flag is refreshed on every call, so it holds the grant state from the latest
        // call.
        return this.phonePermissionGranted;
    }

    /**
     * 항상 null을 반환한다.
     *
     * @return null
     */
    public String getReferrer() {
        return null;
    }
}
