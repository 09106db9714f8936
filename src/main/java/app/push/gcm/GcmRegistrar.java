/*
 * Gets an FCM token, stores it with the app version code it was obtained under, and reports it to
 * the server through ChargeClient with a device UUID and the user id. register checks Play
 * services first. It then requests a token on a background thread when no valid token is stored or
 * the last report did not succeed. getRegId treats a token saved under a different version code as
 * absent, so an app update forces a new registration. The regId field is written both by that
 * thread and by sendGcm.
 */
package app.push.gcm;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import app.constants.PrefKeys;
import app.logic.SettingLogic;
import app.net.request.ChargeClient;
import app.util.Logger;
import app.util.PermissionUtil;
import app.util.PrefHelper;

import java.io.IOException;
import java.util.UUID;

public class GcmRegistrar {

	private final String tag = "GcmManager";
	/**
	 * Passed to getToken as the authorized entity, with "FCM" as the scope.
	 */
	private final String senderId = "YOUR_GCM_SENDER_ID";
	
	private String regId;	
	private String cachedRegId;
		
	/**
	 * Sent with every updateGcmMember call.
	 */
	private final String apiKey  = "YOUR_GCM_API_KEY";
	
		
	
	public void register(Context context) {


		// Any non-zero result from isGooglePlayServicesAvailable stops registration here.
		// isUserRecoverableError only decides whether to log.
		if (!checkPlayService(context)) return;
		
		cachedRegId = getRegId(context);
		Logger.debug(tag, "old id : "+cachedRegId);
		
		// Example: a token saved under version 5 while the app is now version 6 makes getRegId
		// return "". A new token is then fetched even if gcm_send is true.
		if (TextUtils.isEmpty(cachedRegId) || !isGcmSent(context)) {
			onRegistrationNeeded(context);
		}
	}
	
	private void setGcmSend(Context context, boolean isGcmSend) {
		PrefHelper.putBoolean(context, PrefKeys.gcmPrefName, PrefKeys.gcmSendKey, isGcmSend);
	}
	
	private void saveRegId(Context context, String regId) {
		int appVersion = SettingLogic.getVersionCode(context);
		
		Logger.info(tag, "Saving regId on app version " + appVersion);
		
		// If the version lookup fails, nothing is saved. getRegId then keeps returning "", because
		// a stored version never equals -1, so sendGcm finds no usable token.
		if (appVersion == -1) return;
		
		PrefHelper.putString(context, PrefKeys.gcmPrefName, PrefKeys.regIdKey, regId);
		PrefHelper.putInt(context, PrefKeys.gcmPrefName, PrefKeys.regVersionKey, appVersion);
	}
	
	/**
	 * getToken does blocking network I/O and can throw IOException, so it runs on its own thread.
	 * The token is saved before sendGcm is called, because sendGcm reads it back through getRegId
	 * instead of using the value just fetched.
	 */
	private void onRegistrationNeeded(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					regId = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
					saveRegId(context, regId);
					// The user id is null when none has been stored, since PrefHelper.getString
					// defaults to null.
					sendGcm(context, PrefHelper.getString(context, PrefKeys.userInfoPrefName, PrefKeys.userIdKey));
				} catch (IOException e) {
					Logger.error(tag, "onRegistrationNeeded err.", e);
				}
			}
		}).start();
	}		
	
	private boolean checkPlayService(Context context) {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (result != ConnectionResult.SUCCESS) {
			if(!GooglePlayServicesUtil.isUserRecoverableError(result)) {
				 Logger.info(tag, "checkPlayService | This device is not supported.");
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns "" rather than null whenever there is no usable token, so callers can test it with
	 * TextUtils.isEmpty.
	 */
	private String getRegId(Context context) {
		String regId = PrefHelper.getString(context, PrefKeys.gcmPrefName, PrefKeys.regIdKey);
		
		if (TextUtils.isEmpty(regId)) {
			Logger.info(tag, "getRegstrationId | Regstration not found");
			return "";			
		}
		
		int regVer = PrefHelper.getInt(context, PrefKeys.gcmPrefName, PrefKeys.regVersionKey);
		int curVer = SettingLogic.getVersionCode(context);
		
		Logger.debug(tag, "reg ver : "+regVer);
		Logger.debug(tag, "cur ver : "+curVer);
		
		// The token is tied to the version code it was saved under. Any mismatch, including a
		// failed version lookup, reports the token as absent.
		if (regVer != curVer) {
			Logger.info(tag, "getRegstrationId | AppVersion changed");
			return "";					
		}
		
		return regId;
	}
	
	private boolean isGcmSent(Context context) {
		return PrefHelper.getBoolean(context, PrefKeys.gcmPrefName, PrefKeys.gcmSendKey, false);
	}
	
	/**
	 * Returns silently when there is no UUID (for example, permission is not granted) or no valid
	 * token. Otherwise it records the server's boolean answer. If an exception is thrown, gcm_send
	 * keeps its previous value.
	 */
	public void sendGcm(final Context context, String userId) {
		
		final String uuid = getUuid(context);
		
		// uuid를 가져오는 걸 실패하면 그냥 리턴.		
		if (TextUtils.isEmpty(uuid)) return;
		
		regId = getRegId(context);
		if (TextUtils.isEmpty(regId)) return;
		
		try {		
			// Server에 GCM등록
			boolean result = ChargeClient.getInstance().updateGcmMember(apiKey, 
																	    context.getPackageName(), 
																	    uuid, 
																	    regId, 
																	    SettingLogic.getAppVersion(context), 
																	    userId);
			
			// Storing false here makes the next register call fetch a token and send it again.
			setGcmSend(context, result);
			
			Logger.debug(tag, "send gcm result : "+result);
			
		} catch (Exception e) {
			Logger.error(tag, "sendGcm err.", e);
		}		
		
	} 
	
	/**
	 * Returns the cached UUID if there is one. Otherwise it needs READ_PHONE_STATE to build a new
	 * one and returns "" without it.
	 */
	public String getUuid(Context context) { //콜하는쪽에서 리턴이 "" 빈문자열일 때, 처리를 잘 해야한다.
		Logger.debug(tag, "getUUID");
		
		String uuidStr = PrefHelper.getString(context, PrefKeys.uuidPrefName, PrefKeys.uuidKey);
		
		Logger.debug(tag, "uuidStr : "+uuidStr);
		
		if (TextUtils.isEmpty(uuidStr)) { 
			
			//READ_PHONE_STATE 퍼미션 핸들링작업 시작
			boolean hasPermission = PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
			
			Logger.debug(tag, "hasPermission : "+hasPermission);
			
			if (!hasPermission) {
				return ""; //콜하는쪽에서 처리를 잘 해야한다.
			}
			//READ_PHONE_STATE 퍼미션 핸들링작업 끝
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    
			String deviceId = tm.getDeviceId(); //imei
		    String simSerialNumber = tm.getSimSerialNumber(); // 유심번호
		    String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		   
			deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
		    simSerialNumber = TextUtils.isEmpty(simSerialNumber) ? "" : simSerialNumber;
		    // With the random fallback the value cannot be rebuilt. It stays stable only because
		    // it is cached in preferences below.
		    androidId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId; //android id 값이 없으면 random uuid로 생성
		    
		    long androidLong = androidId.hashCode();
		    // The SIM serial hash is masked to 32 bits so a negative hash cannot set the upper
		    // half. For example, a hash of -1 becomes 0x00000000ffffffff and leaves the shifted
		    // device id bits intact. The android id hash is sign-extended into the most
		    // significant 64 bits.
		    long deviceLong = ((long)deviceId.hashCode() << 32) | (simSerialNumber.hashCode() & 0xffffffffL); // hashcode가 4byte * 2이므로 상위 4바이트로 shift
			    
		    uuidStr = (new UUID(androidLong, deviceLong)).toString();		    
		    
		    // The package name hash is appended as a decimal number, possibly with a minus sign.
		    // The stored string is therefore longer than a plain UUID.
		    uuidStr += context.getPackageName().hashCode();
								
			PrefHelper.putString(context, PrefKeys.uuidPrefName, PrefKeys.uuidKey, uuidStr);
		}
		
		Logger.debug(tag, "uuid : "+ uuidStr);
		
		return uuidStr;
	}
}
