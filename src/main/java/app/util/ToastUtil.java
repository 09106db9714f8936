/*
 * Shows toasts through one static Toast for the whole process. A new message replaces the text and
 * duration of the existing toast instead of queuing another. The toast is first created on the
 * application context. Gravity is reset on every call and defaults to centered.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;

	public static void showResource(Context context, int resId, int duration) {
		String msg = context.getResources().getString(resId);
		show(context, msg, duration);
	}
	
	public static void show(Context context, CharSequence message, int duration) {
		showWithGravity(context, message, duration, Gravity.CENTER);
	}
	
	public static void showWithGravity(Context context, CharSequence message, int duration, int gravity) {
		// 기존의 토스트가 있으면 재사용함
	    if (toast != null) {
	    	toast.setText(message);
	    	toast.setDuration(duration);
	    }else {
	    	// The application context is used because the Toast is kept in a static field beyond
	    	// this call.
	    	toast = Toast.makeText(context.getApplicationContext(), message, duration);
	    }
	    
	    toast.setGravity(gravity, 0, 0);
	    toast.show();
	}
}
