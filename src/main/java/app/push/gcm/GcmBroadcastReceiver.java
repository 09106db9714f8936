/*
 * Receives push broadcasts and passes each one to PushNotificationService as a wakeful start. The
 * device stays awake until the service calls completeWakefulIntent. If an exception is thrown, it
 * is logged and swallowed, and the result code is not set.
 */
package app.push.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.util.Logger;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	private final String tag = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            // Points the incoming intent explicitly at PushNotificationService before passing it
            // to startWakefulService.
            ComponentName comp = new ComponentName(context.getPackageName(), PushNotificationService.class.getName());
            startWakefulService(context, intent.setComponent(comp));
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
        	Logger.error(tag, e.toString());
        }
	}

}
