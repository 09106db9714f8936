/*
 * Sends the app's purchase, subscription, referrer, contact and push-registration requests to the
 * server as HTTP POSTs. Each method wraps its arguments in a parameter object, posts it through a
 * new HttpClient to a fixed ApiUrls endpoint, and parses the body as a ResultResponse. Callers
 * receive either the whole response or just its result flag. Each method declares NetworkException
 * and JSONException and catches neither, so both pass straight to the caller.
 */
package app.net.request;

import app.logic.ReferrerLogic;
import app.net.error.NetworkException;
import app.net.params.AvParameters;
import app.net.params.ContactParameters;
import app.net.params.InAppPurchaseParameters;
import app.net.params.InAppStateParameters;
import app.net.params.MarketReferrerParameters;
import app.net.params.PushParameters;
import app.net.params.ReceiptParameters;
import app.net.response.ResultResponse;
import app.util.Logger;

import org.json.JSONException;

public class ChargeClient {
	private static final String TAG = "HttpTask";
	private static final String METHOD_POST = "POST";
	private static ChargeClient instance;

	private ChargeClient() {
	}

	/**
	 * Creates the shared instance on the first call. The client keeps no per-call state, so every
	 * caller uses the same object.
	 */
	public static ChargeClient getInstance() {
		if (null == instance) instance = new ChargeClient();
		return instance;
	}

	public ResultResponse chargeCoinGoogle(String developerPayload, String orderId, String sku,
		String packageName, String token) throws NetworkException, JSONException {
		Logger.debug(TAG, "chargeCoinGoogle");
		Logger.debug(TAG, "developerPayload : " + developerPayload);
		Logger.debug(TAG, "orderId : " + orderId);
		Logger.debug(TAG, "sku : " + sku);
		Logger.debug(TAG, "packageName : " + packageName);
		// the purchase token is a credential and is not written to the log
		Logger.debug(TAG, "token : " + (token == null ? null : "<hidden>"));

		// 30 * 1000 = 30000, passed to send as its timeout argument.
		final int CONNECTION_TIMEOUT = 30 * 1000;

		InAppPurchaseParameters params =
		    new InAppPurchaseParameters(developerPayload, orderId, sku, packageName, token);

		HttpResponse response = new HttpClient().send(METHOD_POST, ApiUrls.PURCHASE_PROC_URL, params, CONNECTION_TIMEOUT);
		// Returns the full parsed response. ResultResponse throws JSONException if the body is
		// empty or lacks a boolean result.
		return new ResultResponse(response.body);
	}

	public ResultResponse chargeSubscription(String inAppState, String inAppType, String developerPayload,
	    String orderId, String sku, String packageName, String token, long subDate)
	    throws NetworkException, JSONException {
		final int CONNECTION_TIMEOUT = 30 * 1000;

		InAppStateParameters params =
		    new InAppStateParameters(inAppState, inAppType, developerPayload, orderId, sku,
		    	packageName, token, subDate);

		HttpResponse response = new HttpClient().send(METHOD_POST, ApiUrls.SUB_PURCHASE_URL, params, CONNECTION_TIMEOUT);
		return new ResultResponse(response.body);
	}

	public boolean sendCpi(ReferrerLogic.ReferrerAction action, String deviceId, String phone, String ref,
	                       String appAgent, String userAgent, String joinId, String packageName) throws NetworkException, JSONException {
		Logger.debug(TAG, "sendCPI");
		AvParameters params =
			new AvParameters(action, deviceId, phone, ref, appAgent, userAgent, joinId, packageName);

		// Uses the send overload without a timeout argument, unlike the purchase calls.
		HttpResponse response = new HttpClient().send(METHOD_POST, ApiUrls.CPI_VERCHK_URL, params);
		// Only the boolean result flag reaches the caller; msg is dropped.
		return new ResultResponse(response.body).result;
	}

	public boolean insertPhoneInfo(final String deviceId, final String phoneNo, final String email)
	    throws NetworkException, JSONException {
		ContactParameters params = new ContactParameters(deviceId, phoneNo, email);
		HttpResponse response = new HttpClient().send(METHOD_POST, ApiUrls.PHONE_INFO_INSERT_URL, params);
		// Logs the raw body before parsing, so it is recorded even when parsing then fails.
		Logger.debug(TAG, response.body);

		return new ResultResponse(response.body).result;
	}

	public boolean updateGcmMember(final String apiKey, final String packageName, final String uid,
	    final String gcmId, final String version, final String loginId)
	    throws NetworkException, JSONException {
		PushParameters params =
		    new PushParameters(apiKey, packageName, uid, gcmId, version, loginId);
		HttpResponse response = new HttpClient().send(METHOD_POST, ApiUrls.GCM_MEMBER_UPDATE_URL, params);
		Logger.debug(TAG, response.body);

		return new ResultResponse(response.body).result;
	}

	public ResultResponse chargeCoinStore(String inAppIdx, String transactionId, String receipt,
			String packageName, String phoneNumber) throws NetworkException, JSONException {
		// Store receipts get twice the Google purchase timeout: 60 * 1000 = 60000.
		final int CONNECTION_TIMEOUT = 60 * 1000;

		ReceiptParameters params =
			new ReceiptParameters(inAppIdx, transactionId, receipt, packageName, phoneNumber);

		HttpResponse response = new HttpClient().send(METHOD_POST, ApiUrls.PURCHASE_PROC_STORE_URL, params, CONNECTION_TIMEOUT);
		return new ResultResponse(response.body);
	}

	public boolean sendMarketReferrer(String referrer, String packageName, String referrerType) throws NetworkException, JSONException {
		Logger.debug(TAG, "sendMarketReferrer. ref : " + referrer);
		// Only referrer and packageName go into the request parameters.
		MarketReferrerParameters params = new MarketReferrerParameters(referrer, packageName);
		HttpResponse response = new HttpClient().send(METHOD_POST, ApiUrls.MARKET_REF_URL, params);
		return new ResultResponse(response.body).result;
	}
}
