/*
 * Records where an install came from and reports it to the server. parseReferrer turns a Base64,
 * URL-encoded query string into a Base64 JSON object holding only its type, value and mode fields.
 * The save, set and is methods read and write values and flags in one referrer preference file.
 * sendMarketReferrer and sendCpi send the saved referrer value through ChargeClient and store the
 * returned success in those flags. A market referrer and an INSTALL CPI write the same
 * referrer-sent flag, and a JOIN CPI writes the join-sent flag.
 */
package app.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.net.URLDecoder;

import org.json.JSONException;

import androidx.core.content.ContextCompat;

import app.constants.PrefKeys;
import app.net.error.NetworkException;
import app.net.request.ChargeClient;
import app.store.CpiType;
import app.util.Logger;
import app.util.PrefHelper;

public class ReferrerLogic
{
	public enum ReferrerAction
	{
		INSTALL(1), JOIN(2);
		private int code;

		private ReferrerAction(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}
	}

	private static final String CPI_KEY = "YOUR_CPI_KEY";
	private static final String TAG = "ReferrerLogic";

	public static String parseReferrer(String referrer)
	{
		// 파싱할 수 없으면 입력값을 그대로 반환한다.
		String result = referrer;
		String decodeStr = "";
		Log.d (TAG, "getRef : " + referrer);
		try
		{
			// Invalid Base64 throws IllegalArgumentException, which the catch below turns into
			// returning the input unchanged; the bytes become text with the platform default
			// charset.
			String rstr = new String (Base64.decode(referrer, Base64.DEFAULT));
			decodeStr = URLDecoder.decode(rstr, "utf-8");

			// Example: decoded text "type=a&value=b&x=c" splits into three parts, keeps type and
			// value, builds {"type":"a","value":"b"} and Base64-encodes it without line breaks.
			String part[] = decodeStr.split("&");

			// With a single part, or if Base64 or URL decoding fails, the input is returned unchanged.
			if (part.length > 1)
			{
				result = "";
				for (int i = 0; i < part.length; i++)
				{
					Log.d (TAG, "for value : " + part[i]);
					// Matching is by prefix only; a kept part with no "=" leaves subPart with one
					// element, so subPart[1] throws and the catch returns the original input.
					if (part[i].startsWith("type") || part[i].startsWith("value") || part[i].startsWith("mode"))
					{
						String subPart[] = part[i].split("=", 2);
						if (result == "")
						{
							result = "{\"" + subPart[0] + "\":\"" + subPart[1] + "\"";
						}
						else
						{
							result = result + ",\"" + subPart[0] + "\":\"" + subPart[1] + "\"";
						}
					}
				}
				result = result + "}";
				
				Log.d (TAG, "result : " + result);
				result = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
			}

		}
		catch (Exception e)
		{
			Log.d (TAG, "getRef url err: " + e);
			result = referrer;
		}

		Log.d (TAG, "result value : " + result);

		return result;
	}

	public static String getReferrerValue(Context context)
	{
		return PrefHelper.getString(context, PrefKeys.referrerPrefName, PrefKeys.referrerValueKey);
	}

	public static CpiType getReferrerType(Context context)
	{
		CpiType type;
		try
		{	
			// A ClassCastException while reading the stored code falls back to ADBRIDX_CPI.
			type = CpiType.fromCode(PrefHelper.getInt(context, PrefKeys.referrerPrefName, PrefKeys.ismarketRefKey));
		}
		catch (ClassCastException e)
		{
			Logger.error(TAG, "getReferrerType err.", e);
			return CpiType.ADBRIDX_CPI;
		}
		Logger.error(TAG, "type = " + type);
		return type;
	}

	public static void sendMarketReferrer(Context context, CpiType type)
	{
		Logger.debug(TAG, "sendMarketReferrer");
		boolean result = false;

		try
		{
			result = ChargeClient.getInstance().sendMarketReferrer(getReferrerValue(context), context.getPackageName(), type.toString());
			// The flag is written only when the call returns; on JSONException or NetworkException
			// it keeps its earlier value.
			setReferrerSent(context, result);
		}
		catch (JSONException | NetworkException e)
		{
			Logger.error(TAG, "sendMarketReferrer err.", e);
		}
		Logger.debug(TAG, "send market referrer result : " + result);
	}

	public static void sendCpi(Context context, ReferrerAction what, String apValue, String extra)
	{
		Logger.debug(TAG, "send cpi.");
		boolean result = false;

		try
		{
			result = ChargeClient.getInstance().sendCpi(what, getDeviceId(context),  getPhoneNumber(context), getReferrerValue(context), CPI_KEY, appendDeviceInfo(apValue), extra, context.getPackageName());
			// INSTALL shares the referrer-sent flag with sendMarketReferrer, so either report
			// marks the referrer as sent; JOIN writes the join-sent flag.
			if (what == ReferrerAction.INSTALL)
			{
				setReferrerSent(context, result);
			}
			else
			{
				setJoinSent(context, result);
			}
		}
		catch (JSONException | NetworkException e)
		{
			Logger.error(TAG, "sendCpi err.", e);
		}
		Logger.debug(TAG, "cpi result : " + result);
	}

	public static void saveReferrerValue(Context context, String apValue)
	{
		PrefHelper.putString(context, PrefKeys.referrerPrefName, PrefKeys.referrerValueKey, apValue);
	}

	public static void saveMarketReferrer(Context context, CpiType type)
	{
		PrefHelper.putInt(context, PrefKeys.referrerPrefName, PrefKeys.ismarketRefKey, type.getCode());
	}

	public static void setReferrerSent(Context context, boolean isSent)
	{
		PrefHelper.putBoolean(context, PrefKeys.referrerPrefName, PrefKeys.referrerIssendKey, isSent);
	}

	public static boolean isReferrerSent(Context context)
	{
		return PrefHelper.getBoolean(context, PrefKeys.referrerPrefName, PrefKeys.referrerIssendKey, false);
	}

	public static boolean isReferrerUser(Context context)
	{
		return PrefHelper.getBoolean(context, PrefKeys.referrerPrefName, PrefKeys.isreferrerUserKey, false);
	}

	public static boolean isCheckReferrer(Context context)
	{
		return PrefHelper.getBoolean(context, PrefKeys.referrerPrefName, PrefKeys.ischeckReferrerKey, false);
	}

	public static void setCheckReferrer(Context context, boolean checked)
	{
		PrefHelper.putBoolean(context, PrefKeys.referrerPrefName, PrefKeys.ischeckReferrerKey, checked);
	}

	public static void setReferrerUser (Context context, boolean isNewUser)
	{
		PrefHelper.putBoolean(context, PrefKeys.referrerPrefName, PrefKeys.isreferrerUserKey, isNewUser);		
	}
	
	public static void setJoinSent(Context context, boolean isSent)
	{
		PrefHelper.putBoolean(context, PrefKeys.referrerPrefName, PrefKeys.referrerJoinIssendKey, isSent);
	}

	public static boolean isJoinSent(Context context)
	{
		return PrefHelper.getBoolean(context, PrefKeys.referrerPrefName, PrefKeys.referrerJoinIssendKey, false);
	}

	private static String appendDeviceInfo(String referrer)
	{
		// String.valueOf turns a null referrer into "null"; the parts are joined with no
		// separator, so "ap" on model "M1" and release "13" becomes "apM113".
		StringBuilder builder = new StringBuilder(String.valueOf(referrer));

		builder.append(Build.MODEL);
		builder.append(Build.VERSION.RELEASE);

		return builder.toString();
	}

	private static String getDeviceId(Context context)
	{
		String deviceId = null;

		// Returns "" without READ_PHONE_STATE and also when ANDROID_ID is null or empty, so the
		// CPI call never receives null.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			return "";
		}
		deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		Logger.debug(TAG, "referrerLogic device id : " + deviceId);

		if (TextUtils.isEmpty(deviceId)) deviceId = "";

		return deviceId;
	}
	
	/**
	 * Follows the same rule as getDeviceId: "" without the permission or when getLine1Number gives
	 * null or empty.
	 */
	private static String getPhoneNumber(Context context)
	{
		TelephonyManager telephonyManager;
		String phoneNumber = null;
		
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			return "";
		}


		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneNumber = telephonyManager.getLine1Number();
		
		if (TextUtils.isEmpty(phoneNumber)) phoneNumber = "";
		
		return phoneNumber;
	}
}
