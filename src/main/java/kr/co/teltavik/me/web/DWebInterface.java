/*
 * Bridges JavaScript in a WebView to the app. The page reads and writes settings through
 * SettingLogic, and its login, join, custom-tab and purchase requests are forwarded to a
 * host-supplied WebCallback. It also sends phone and referrer data to the server through
 * ChargeClient, logs Adbrix events, and starts activities for dial, video, app-launch or view
 * requests. The three constructors set progressively more state. Callback-backed methods do
 * nothing, or return null, when no callback was given. The permission and device-info methods rely
 * on the PhoneNumberActivity built by the three-argument constructor. JavaScript-interface methods
 * are called on the WebView's bridge thread, not the UI thread.
 */
package kr.co.teltavik.me.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.igaworks.adbrix.IgawAdbrix;

import app.logic.SettingLogic;
import app.net.request.ChargeClient;
import app.phone.PhoneNumberActivity;
import app.util.Logger;

public class DWebInterface {

    private static final String 	TAG 				= "DWebInterface";

	/**
	 * Implemented by the hosting screen; calls arrive from the WebView bridge thread, so
	 * implementations must switch threads themselves for any UI work.
	 */
	public interface WebCallback {
		void onGoogleLogin();
		void onJoin(String loginId);
        void onPushSettingChanged(boolean enabled);
		String getFcmToken();
		String getDeviceId();
		void openCustomTabs(String url);
        void handleData(String loginId);
        void onPurchaseOneStore(String plogInappIdx, String appId, String productId);
        void onPurchaseInApp(String plogInappIdx, String sku);
        void onInAppPurchasing(String plogInappIdx, String productId, String productName, double price, double discountPrice, int quantity, String referrer, int countryIndex);
    }

	/**
	 * Used for settings access, PackageManager lookups and starting activities.
	 */
	private Context 				context;
    private WebCallback callback;
	private Activity				activity;
	/**
	 * Set only in the three-argument constructor; setPermissionState, getPermissionState and
	 * setDeviceInfo read it.
	 */
	PhoneNumberActivity		permissions;

	/*
	 * constructor
	 */
	public DWebInterface(Context context) {
		this.context = context;
	}

	public DWebInterface(Context context, WebCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public DWebInterface(Context context, WebCallback callback, Activity activity) {
		this.context = context;
		this.callback = callback;
		this.activity = activity;
		this.permissions = new PhoneNumberActivity(this.context, this.activity);
	}
    
	/*
	 * 푸시 수신 동의 여부를 'Y' 또는 'N'으로 전달.
	 */
    @JavascriptInterface
    public String requestPushStatus() {
		// Returned as a "Y"/"N" string rather than a boolean, matching the format requestSetPush
		// accepts.
		return SettingLogic.isPushEnabled(context) ? "Y" : "N";
    }
    
    /*
     * 웹뷰에서 정보 수신 동의 설정 여부 전달 시, 동의 여부 저장
     */
	@JavascriptInterface
    public void requestSetPush(String push) {
		// Null or empty input is ignored. Only the exact string "Y" enables push; any other value,
		// including "y", disables it. The setting is saved before the callback is notified.
		if(!TextUtils.isEmpty(push)) {
		    if(push.equals("Y")) {
                SettingLogic.setPushStatus(context, true);
                if(callback != null)callback.onPushSettingChanged(true);
            } else {
                SettingLogic.setPushStatus(context, false);
                if(callback != null)callback.onPushSettingChanged(false);
            }
        }
    }

	/*
	 * 구글 로그인 요청.
	 */
	@JavascriptInterface
    public void googleLogin() {
        if(callback != null) callback.onGoogleLogin();
    }

    @JavascriptInterface
    public void onJoin(String loginId) {
        if(callback != null) callback.onJoin(loginId);
    }

	/*
	 * 전달된 주소를 커스텀 탭으로 연다.
	 */
    @JavascriptInterface
    public void openCustomTabs(String url){
        if(callback != null) callback.openCustomTabs(url);
    }

	/*
	 * application version infomation check method
	 *********************************************************************************************
	 */
    @JavascriptInterface
    public int getVersionCheck(){
        // Falls back to 0 when the package lookup fails, so callers get 0 rather than an
        // exception.
        PackageInfo pi = null;
        int version = 0;

        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return version;
    }

    /*
     * get device ID
     *********************************************************************************************
     */
    @JavascriptInterface
    public String getDeviceId() {
        // Returns null when the instance was built without a callback.
        return (callback != null) ? callback.getDeviceId() : null;
    }

    /*
     * request application version information
     *********************************************************************************************
     */
    @JavascriptInterface
    public String requestAppver() {
        return SettingLogic.getAppVersion(context);
    }

    /*
     * request permission on external storage & telephony
     *********************************************************************************************
     */
    @JavascriptInterface
    public void setPermissionState() {
        // Requires the permissions helper from the three-argument constructor.
        permissions.requestPermission();
    }

    /*
     * check permission on external storage & telephony
     *********************************************************************************************
     */
    @JavascriptInterface
    public boolean getPermissionState() {
        return permissions.isPermissionGranted();
    }

    /*
     * get MSISDN
     *********************************************************************************************
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        return "";
    }

    /*
     * receive device token information from firebase cloud messaging
     *********************************************************************************************
     */
    @JavascriptInterface
    public String getFcmToken() {
        return (callback != null) ? callback.getFcmToken() : null;
    }

    /*
     * send device information to backend server
     *********************************************************************************************
     */
    @JavascriptInterface
    public boolean setDeviceInfo(String notiUe) {

        // If getReferrer throws, myPhoneNum stays "". If getPhoneNumber throws, the referrer it
        // just read is discarded and reset to "". Either way the server call still runs.
        String myPhoneNum = "";
        String referrer = "";
        boolean result = false;

		try {
        	referrer = permissions.getReferrer();
            myPhoneNum = permissions.getPhoneNumber();
        } catch (Exception ex){
            referrer = "";
        }

        try {

            // result stays false unless insertPhoneInfo returns true. Exceptions are logged and
            // never reach JavaScript.
            result = ChargeClient.getInstance().insertPhoneInfo(myPhoneNum, referrer, notiUe);
            Logger.debug(TAG, "send DeviceInfo : " + result);
        } catch(Exception e){
            Logger.error(TAG, "send DeviceInfo err.", e);
        }
        return result;
    }

    /*
     * Adbrix logger method of first time experience
     *********************************************************************************************
     */
	@JavascriptInterface
    public void onIGAWFirstTimeExperience(String eventName){
        IgawAdbrix.firstTimeExperience(eventName);
    }

	@JavascriptInterface
    public void onIGAWInAppPurchasing(String plogInappIdx, String orderId, String productId, double unitPrice, double price, int quantity, String currency_code, int type) {
        if(callback != null) callback.onInAppPurchasing(plogInappIdx, orderId, productId, unitPrice, price, quantity, currency_code, type);
    }

    /*
     * Adbrix logger method of retention
     *********************************************************************************************
     */
	@JavascriptInterface
    public void onIGAWRetention(String type){
        IgawAdbrix.retention(type);
    }

	/*
     * in-app purchasing
     *********************************************************************************************
     */
	@JavascriptInterface
    public void purchaseInApp(String inAppPlogIdx, String productId){
		Logger.debug("purchaseInApp", "plogInappIdx : " + inAppPlogIdx);
		Logger.debug("purchaseInApp", "sku : " + productId);

		if(callback != null) callback.onPurchaseInApp(inAppPlogIdx, productId);
    }

    /*
     * in-app purchasing by one-store
     *********************************************************************************************
     */
    @JavascriptInterface
    public void purchaseOneStore(String inAppPlogIdx, String appId, String productId){
        Logger.debug("purchaseOneStore", "plogInappIdx : " + inAppPlogIdx);
        Logger.debug("purchaseOneStore", "appId : " + appId);
        Logger.debug("purchaseOneStore", "productId : " + productId);

        if(callback != null) callback.onPurchaseOneStore(inAppPlogIdx, appId, productId);
    }

    /*
     * run sub-activity
     *********************************************************************************************
     */
    @JavascriptInterface
    public void urlSchemasAction(String scheme){
        Logger.debug(TAG, "urlSchemasAction. scheme : " + scheme);
        // The one-argument form uses type 0, which falls to the default ACTION_VIEW branch.
        this.urlSchemasAction(0, scheme);
    }

    @JavascriptInterface
    public void urlSchemasAction(int type, String scheme){
        Logger.debug(TAG, "urlSchemasAction. type : " + type + " scheme : " + scheme);

        Intent intent;
        // type selects the intent. 1 dials the URI. 2 rewrites "videotel:123" to "tel:123" and
        // adds video-call extras. 3 plays the URI as video/mp4. 4 launches an installed package
        // named by scheme. Any other value views the URI.
        switch (type) {
			case 1:		//다이얼
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(scheme));
				break;
			case 2:		//영상통화
				scheme = scheme.replaceFirst("videotel:","tel:");
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(scheme));
				intent.putExtra("videocall", true);
				intent.putExtra("android.intent.extra.VTCallDialer", true);
				break;
			case 3:		//동영상 재생
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(scheme), "video/mp4");
				break;
			case 4:		//애플리케이션 실행
				PackageManager pm = context.getPackageManager();
				try {
					// The call is made only to confirm the package is installed; a missing package
					// is logged and ends the method without starting anything.
					pm.getApplicationInfo(scheme, PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException ne) {
					Logger.error(TAG, "urlSchemasAction type4 err. scheme : " + scheme, ne);
					return;
				}

				intent = pm.getLaunchIntentForPackage(scheme);
				// An installed package with no launcher activity yields null, and the method
				// returns silently.
				if (intent == null) return;
				break;
			default:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
				break;
		}

        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	// A failure such as no app handling the intent is logged instead of being thrown back into
    	// the WebView.
    	try {
    		context.startActivity(intent);
    	} catch (Exception e) {
            Logger.error(TAG, "urlSchemasAction err.", e);
    	}
    }
}
