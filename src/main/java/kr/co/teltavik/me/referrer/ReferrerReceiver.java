/*
 * Handles an install-referrer broadcast. The intent goes to IgawReceiver first, then this class
 * scans the extras for the first key that marks a referrer and turns its value into a referrer
 * string and a CpiType. extractReferrer picks the type and stores it through
 * ReferrerLogic.saveMarketReferrer. onReceive marks the user as referred and stores the string
 * only when that string is non-empty. Keys are matched by lower-cased substring, so a key such as
 * "install_referrer" counts as a referrer key.
 */
package kr.co.teltavik.me.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.igaworks.IgawReceiver;

import app.logic.ReferrerLogic;
import app.store.CpiType;

import java.util.Locale;

public class ReferrerReceiver extends BroadcastReceiver {
	private static final String 	TAG 				= "ReferrerReceiver";

    private static final String CPI_PREFIX = "cpidata_";
    private static final String ME_EVENT_PREFIX = "meevent_";
	private static final String REFERRER_KEY = "referrer";
	private static final String CK_KEY = "ck";
	private static final String SN_KEY = "sn";
	private static final String CB_PARAM_KEY = "cb_param";

	/**
	 * Stops at the first matching key the keySet loop reaches and returns that key's value, so at
	 * most one type is saved per broadcast. Keys that contain none of the markers are skipped.
	 * Null extras, or no matching key, return null and save no type.
	 */
	private String extractReferrer(Context context, Bundle extras) {

        Log.d(TAG, "getReferrerData.");
        if (extras != null) {
			for (String key : extras.keySet()) {
                Log.d(TAG, "refParam key : " + key + ". value : " + extras.getString(key));

                String lowerKey = key.toLowerCase(Locale.getDefault());
                String refData = null;
                CpiType type = null;

                // referrer 키
                if (lowerKey.contains(REFERRER_KEY)) {
					refData = extras.getString(key);
                    Log.d(TAG, "contain referrer key : " + key + "value : " + refData);

                    if (refData.startsWith(CPI_PREFIX)) {
                        // 자사 CPI 유입자
                        Log.d(TAG, "me cpi user");

                        // replace removes every occurrence of the prefix, not just the leading
                        // one; for example "cpidata_abc" becomes "abc".
                        refData = refData.replace(CPI_PREFIX, "");
                        type = CpiType.ME_CPI;

                    } else if (refData.startsWith(ME_EVENT_PREFIX)) {
                        // 자사 이벤트 유입자
                        Log.d(TAG, "me event user");

                        refData = refData.replace(ME_EVENT_PREFIX, "");
                        type = CpiType.ME_EVENT;
                    } else {
                        // 애드브릭스 CPI 유입자
                        Log.d(TAG, "adbrix user");

                        // Any other referrer value is stored as Base64 of its bytes in the
                        // platform default charset; NO_WRAP keeps the result on a single line.
                        refData = Base64.encodeToString(refData.getBytes(), Base64.NO_WRAP);
                        type = CpiType.ADBRIDX_CPI;
                    }
				} else if(lowerKey.contains(CK_KEY) || lowerKey.contains(SN_KEY) || lowerKey.contains(CB_PARAM_KEY)) {
                    Log.d(TAG, "CK or SN or CB_PARAM contain.");

                    // Although only one key triggered this branch, the value is built from every
                    // ck/sn/cb_param key in the bundle.
                    refData = buildAdbrixParams(extras);
                    type = CpiType.ADBRIDX_CPI;
                } else {
                    continue;
                }

                // The type is saved before returning, so the stored type always matches the branch
                // that produced the returned value.
                ReferrerLogic.saveMarketReferrer(context, type);
                return refData;
			}
		}
		return null;
	}

	/**
	 * Joins each non-empty ck/sn/cb_param extra as key=value, separated by "&", then
	 * Base64-encodes the joined string. For example, extras ck=1 and sn=2 give "ck=1&sn=2" before
	 * encoding, in keySet order. If no extra qualifies, the empty string encodes to an empty
	 * string, which onReceive treats as no referrer.
	 */
	private String buildAdbrixParams(Bundle extras) {
		Log.d(TAG, "getAdbrixRef. param check.");

		String params = "";
        if (extras != null) {
            for (String key : extras.keySet()) {
                String lowerKey = key.toLowerCase(Locale.getDefault());
                if(lowerKey.contains(CK_KEY) || lowerKey.contains(SN_KEY) || lowerKey.contains(CB_PARAM_KEY)) {
                    String value = extras.getString(key);
                    Log.d(TAG, "key : " + key + ". value : " + value);

                    if(!TextUtils.isEmpty(value)) {

                        // The separator is added only when something already precedes it, so the
                        // string never starts with "&".
                        if(!TextUtils.isEmpty(params) && !params.endsWith("&")) params += "&";

                        params += key + "=" + value;
                    }

                }
            }
        }

        Log.d(TAG, "getAdbrixRef origin : " + params);

		params = Base64.encodeToString(params.getBytes(), Base64.NO_WRAP);
		Log.d(TAG, "getAdbrixRef base64 encode : " + params);
		return params;
	}


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        String action = intent.getAction();
        Log.d(TAG, "action : " + action);

        // IgawReceiver gets the unmodified intent before any local parsing happens.
        new IgawReceiver().onReceive(context, intent);

        // referrer 분석
        // 당사 reffer or 애드브릭스 CPI or 애드브릭스 일반 referrer

        Bundle extras = intent.getExtras();
        String referrer = extractReferrer(context, extras); //referrer의 값 추출

        Log.d(TAG, "check referrer data finish. data : " + referrer);
        // A null or empty result leaves the stored referrer flag and value unchanged.
        if (!TextUtils.isEmpty(referrer)) {
            ReferrerLogic.setReferrerUser(context, true);
            ReferrerLogic.saveReferrerValue(context, referrer);
        }

        Log.d(TAG, "getRef : " + ReferrerLogic.getReferrerValue(context));
    }
}
