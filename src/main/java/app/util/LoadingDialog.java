package app.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog: show replaces the one on screen, dismiss closes it.
 */
public class LoadingDialog {

	private static ProgressDialog dialog;

	public static void show(Context context, boolean cancelable, String message) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setMessage(message);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
