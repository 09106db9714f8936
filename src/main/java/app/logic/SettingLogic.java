/*
 * Reads version data for this app from the package manager and manages the push choice stored in
 * the push preference file. That file holds two flags: one for whether the user has answered the
 * push prompt, and one for whether push is on. showPushConfirmIfNeeded shows the prompt only while
 * the answered flag is false. Both dialog buttons set that flag to true, so the prompt keeps
 * appearing until one of them is pressed.
 */
package app.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import kr.co.teltavik.me.google.R;

import app.constants.PrefKeys;
import app.util.Logger;
import app.util.PrefHelper;

public class SettingLogic
{
	private static final String TAG = "SettingLogic";
	
	public static String getAppVersion(Context context)
	{
		String version;
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (Exception e)
		{
			Logger.error(TAG, "getAppVersion failed. ", e);
			// Any failure gives "", so getDisplayVersion then returns just "V"; versionName
			// "1.2.0" gives "V1.2.0".
			version = "";
		}
		return version;
	}
	
	public static String getDisplayVersion(Context context)
	{
		String ver = getAppVersion(context);
		return "V" + ver;
	}
	
	public static boolean isPushConfirmed(Context context)
	{
		return PrefHelper.getBoolean(context, PrefKeys.pushPrefName, PrefKeys.pushConfirmKey, false);
	}
	
	public static boolean isPushEnabled(Context context)
	{
		return PrefHelper.getBoolean(context, PrefKeys.pushPrefName, PrefKeys.pushStatusKey, false);
	}
	
	public static void setPushConfirm(Context context, boolean state)
	{
		PrefHelper.putBoolean(context, PrefKeys.pushPrefName, PrefKeys.pushConfirmKey, state);
	}

	public static int getVersionCode(Context context)
	{
		try
		{
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (NameNotFoundException e)
		{
			// -1 means the app's own package was not found; other exceptions are not caught.
			return -1;
		}
	}

	public static void showPushConfirmIfNeeded(final Activity activity)
	{
		if (!isPushConfirmed(activity))
		{
			// The dialog is built on the UI thread, so this method can be called from a background
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					showConfirmPushPopup(activity);
				}
			});
		}
	}
	
	public static void setPushStatus(Context context, boolean status)
	{
		PrefHelper.putBoolean(context, PrefKeys.pushPrefName, PrefKeys.pushStatusKey, status);
	}
	
	private static void showConfirmPushPopup(final Activity activity)
	{
		// The Runnable runs later, and by then the activity may be finishing, in which case no
		// dialog is shown.
		if (activity == null || activity.isFinishing()) return;

		Log.e (TAG, "showConfirmPushPopup");
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.dialog_push_confirm, null);
		dialog.setContentView(layout);
		
		Button btn_agree = layout.findViewById(R.id.btn_agree);
		Button btn_cancel = layout.findViewById(R.id.btn_cancel);
		
		btn_agree.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPushStatus(activity, true);
				setPushConfirm(activity, true);
				dialog.dismiss();
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPushStatus(activity, false);
				setPushConfirm(activity, true);
				dialog.dismiss();
			}
		});
		
		// The dialog stays cancelable, so closing it with the back key sets neither flag and the
		// prompt shows again on the next check.
		dialog.show();
	}
}
