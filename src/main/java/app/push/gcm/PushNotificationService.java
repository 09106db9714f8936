/*
 * Turns each wakeful intent into a system notification. A JSON string in the "value" extra is
 * parsed into NotificationData: type, sub_type and a nested parameter object. Only type
 * "notification" is shown. The simple sub type is posted at once with a big-text style. The expand
 * sub type first downloads an image in an AsyncTask and posts with a big-picture style only if the
 * image decodes. Tapping opens move_url with ACTION_VIEW when it is set, and otherwise opens
 * ActivityDummy. Every notification uses the same id, so a new push replaces the one already
 * shown.
 */
package app.push.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.URL;

import kr.co.teltavik.me.activity.ActivityDummy;
import kr.co.teltavik.me.google.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.logic.AppStateTracker;
import app.util.Logger;

public class PushNotificationService extends IntentService {

	// 푸시 메시지 구분자 (공통)
	private final String typeKey      = "type";
	private final String subTypeKey   = "sub_type";
	private final String parameterKey = "parameter";
	
	// 푸시 종류 (공통)
	private final String notificationType = "notification";
	
	// 푸시 타입(단순/확장) 중 type
	private final String simpleType = "simple";
	private final String expandType = "expand";
	
	// 푸시 메시지 구분자(단순/확장)
	private final String titleKey = "title";
	private final String msgKey   = "msg";
	private final String moveUrlKey = "move_url";
	private final String webviewUrlKey = "webview_url";
	private final String imgUrlKey  = "img_url";
	
	// 푸시 노티 아이디 (단독으로 팝업되게 하려면 동일해야 된다.)
	private final int    notificationId = 121001;
	
	/**
	 * Extra key under which webview_url is passed to ActivityDummy when there is no move_url.
	 */
	public static final String WEBVIEW_URL_PARAM = "intent_webview_url_param";
	
	
	
	
	private static final String TAG = PushNotificationService.class.getSimpleName();

	// PUSH데이터
	private class NotificationContent {
		String title;
		String msg;
		String moveUrl;
		String webviewUrl;
		String imgUrl;
	}
	/**
	 * The parsed payload. content is created with the object so setNotification can fill its
	 * fields directly.
	 */
	private class NotificationData {
		String type;
		String subType;
		NotificationContent content = new NotificationContent();
	}	
	
	public PushNotificationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent data) {		
		setNotification(data.getExtras());
		// This releases the wake lock taken by GcmBroadcastReceiver. For the expand sub type it
		// can run before the image download has finished, because execute returns immediately.
		GcmBroadcastReceiver.completeWakefulIntent(data);
	}
	
	private void setNotification(Bundle bundle) {
		try {												
			// key "value"에 json string 데이터가 들어있다.
			String strJson = bundle.getString("value");
			
			if (TextUtils.isEmpty(strJson)) {
				return;
			}			
			
			JSONObject obj = new JSONObject(strJson);
			
			NotificationData pushData = new NotificationData();
			pushData.type    = getJsonString(obj, typeKey);
			pushData.subType = getJsonString(obj, subTypeKey);
			
			// Missing keys come back null from getJsonString, so a payload without both fields
			// shows nothing.
			if (TextUtils.isEmpty(pushData.type) || TextUtils.isEmpty(pushData.subType)) return;
			
			// Unlike getJsonString, obj.getString throws when parameter is missing. The catch
			// below then logs the error and nothing is shown.
			String param = obj.getString(parameterKey);
			JSONObject objParam = new JSONObject(param);
			pushData.content.title      = getJsonString(objParam, titleKey);
			pushData.content.msg        = getJsonString(objParam, msgKey);

			pushData.content.moveUrl    = getJsonString(objParam, moveUrlKey);
			pushData.content.webviewUrl = getJsonString(objParam, webviewUrlKey);
			pushData.content.imgUrl     = getJsonString(objParam, imgUrlKey);
		
			// Payloads of any other type are parsed but then dropped.
			if (pushData.type.equals(notificationType)) { //android notification
				showNotification(pushData);						
			}
			
		} catch (JSONException e) {
			Logger.error(TAG, "setNotification() error", e);
		}
	}
	
	private int getColor(Context context, int id) {
	    // On M and above the colour comes from ContextCompat.getColor instead of Resources.getColor(int).
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  return ContextCompat.getColor(context, id);
	    return context.getResources().getColor(id);
	}
	
	/**
	 * On Lollipop and above, the small icon set by showNotification is replaced with ic_noti and
	 * tinted with notification_bg. Older versions keep the launcher icon.
	 */
	private void configureIcon(Context context, NotificationCompat.Builder builder) {
		int iconRes = R.mipmap.ic_launcher;
		
	    // 상단 작은 아이콘 처리 시작	    					      
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	      builder.setColor(getColor(context, R.color.notification_bg));
	      iconRes = R.drawable.ic_noti;
	    }
	    
	 // 상단 작은 아이콘 처리 끝
	    
	    builder.setSmallIcon(iconRes);
	    
	}
	
	private void showNotification(final NotificationData data) {
		
		final Intent intent = new Intent();
		// move_url takes precedence. webview_url is only used when move_url is empty.
		if (TextUtils.isEmpty(data.content.moveUrl)) {
			intent.setClass(getApplicationContext(), ActivityDummy.class);
			
			if (!TextUtils.isEmpty(data.content.webviewUrl)) {
				intent.putExtra(WEBVIEW_URL_PARAM, data.content.webviewUrl);				
			}
		}
		else {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(data.content.moveUrl));
		}
		
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so an
		// earlier webview URL is not delivered again.
		final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
								    
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()); 
		
		builder.setTicker(data.content.title); //공통
		builder.setContentTitle(data.content.title); //공통
		builder.setContentText(data.content.msg); //공통
		
		builder.setAutoCancel(true); //공통
		builder.setPriority(NotificationCompat.PRIORITY_MAX); //Priority
		
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		builder.setSmallIcon(R.mipmap.ic_launcher);
		configureIcon(getApplicationContext(), builder);
		
		AppStateTracker.getInstance().init(this.getApplicationContext());
		
		// A sub_type other than simple or expand posts nothing.
		if (data.subType.equals(simpleType)) { //simple type	
			
			builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher));
			
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();			
			bigTextStyle.setSummaryText(getApplicationContext().getResources().getText(R.string.app_name));
	        bigTextStyle.setBigContentTitle(data.content.title);
	        bigTextStyle.bigText(data.content.msg);        			
			
			builder.setStyle(bigTextStyle);													
			builder.setContentIntent(pendingIntent); // 공통							
			
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
			notificationManager.notify(notificationId, builder.build());			
		}
		else if (data.subType.equals(expandType)) { // expand type
			
			// 이미지를 백그라운드에서 다운로드한 뒤 notification 한다.
			AsyncTask<String, Void, Bitmap> downImgTask = new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {	
					Bitmap bigimg = null;
					try {						
						
						String url = params[0];
						
						// A null img_url makes new URL throw. The exception is caught, so the task
						// returns null.
						try (InputStream in = new URL(url).openStream()) {
							bigimg = BitmapFactory.decodeStream(in);
						}
					}
					catch(Exception e) {
						Logger.error(TAG, "downImgTask failed", e);
					}
					
					return bigimg;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					
					// A failed download or decode posts nothing at all, not even a text-only
					// notification.
					if (result == null) return;					
													
					NotificationCompat.BigPictureStyle	bigPicStyle = new NotificationCompat.BigPictureStyle();											
					bigPicStyle.setBigContentTitle(data.content.title);
					bigPicStyle.setSummaryText(data.content.msg);
					bigPicStyle.bigPicture(result);
	        
					
					builder.setStyle(bigPicStyle);
					builder.setContentIntent(pendingIntent); // 공통							
					
					((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))  
				    .notify(notificationId, builder.build());			
				}				
			};
			
			downImgTask.execute(data.content.imgUrl);				
		}	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.debug(TAG, "onDestroy()");
	}
	
	/**
	 * Returns 0 when the key is missing or not an int, so 0 cannot be told apart from a stored 0.
	 */
	private int getJsonInt(JSONObject json, String name) {
		int ret = 0;
		
		try {
			ret = json.getInt(name);
		} catch (JSONException e) {
			Logger.debug("getJsonInt()", e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Returns null on a missing key. Callers check the result with TextUtils.isEmpty before using
	 * it.
	 */
	private String getJsonString(JSONObject json, String name) {
		String ret = null;
		try {
			ret = json.getString(name);
		} catch (JSONException e) {
			Logger.debug("getJsonString()", e.getMessage());
		}
		return ret;
	}
}
