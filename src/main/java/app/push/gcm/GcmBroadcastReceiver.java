package app.push.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import b.p.b.a_2;

import app.util.Logger;

public class GcmBroadcastReceiver extends a_2 {
	
	private final String tag = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            // Points the incoming intent explicitly at PushNotificationService before passing it
            // to a_2.b.
            ComponentName comp = new ComponentName(context.getPackageName(), PushNotificationService.class.getName());
            a_2.b(context, (intent.setComponent(comp)));
            // RESULT_OK is set only when the handoff did not throw. Exceptions are logged, not
            // rethrown.
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
        	Logger.error(tag, e.toString());
        }
	}

}
