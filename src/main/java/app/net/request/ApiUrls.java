/*
 * Holds the server endpoint URLs used by the request clients. API_HOST and the CPI host can be
 * overridden through the system properties api.host and cpi.host, and fixed defaults apply
 * otherwise. Every constant is built once when the class loads, so setting either property later
 * has no effect.
 */
package app.net.request;

import app.store.StoreType;

public class ApiUrls {
	public static final String API_HOST = System.getProperty("api.host", "https://and.service.example");
	public static final String FILL_PATH = "/?mode=fill";
	public static final String HOST = API_HOST;
	/**
	 * Holds the same address as PURCHASE_PROC_SUB_URL; chargeSubscription posts to this one.
	 */
	public static final String SUB_PURCHASE_URL = API_HOST + "/api/app/intf/?mode=purchaseProc_sub";
	public static final String PURCHASE_PROC_SUB_URL = API_HOST + "/api/app/intf/?mode=purchaseProc_sub";
	public static final String PURCHASE_PROC_URL = API_HOST + "/api/app/intf/?mode=purchaseProc";
	public static final String PURCHASE_PROC_STORE_URL = API_HOST + "/api/app/intf/?mode=purchaseProcStore";
	public static final String PHONE_INFO_INSERT_URL = API_HOST + "/api/phoneInfoInsert.php";
	public static final String GCM_MEMBER_UPDATE_URL = API_HOST + "/api/app/gcmMemberUpdate.php";
	public static final String CPI_VERCHK_URL = System.getProperty("cpi.host", "https://cpi.service.example") + "/verchk_new.php";
	public static final String MARKET_REF_URL = API_HOST + "/api/native_app/v1/?mode=market_ref";

	public static final String MOBILE_HOST = "https://m.service.example";
	private static final String CHARGE_LIST_PATH = "/sub/chargeList.php";


	/**
	 * GPAKOREA, ONESTORE and FULL use the mobile host, and every other store type uses the API
	 * host. The store's apptype parameter then follows "/?", so ONESTORE gives MOBILE_HOST + "/?"
	 * + its toApptypeParam() value.
	 */
	public static String getFillUrl(StoreType storeType) {
		String url;
		switch (storeType) {
			case GPAKOREA:
			case ONESTORE:
			case FULL:
				url = MOBILE_HOST + "/?";
				break;
			default:
				url = API_HOST + "/?";
		}

		return url + storeType.toApptypeParam();
	}

	/**
	 * Uses the same host choice as getFillUrl, then adds the fixed charge-list path with no query
	 * string.
	 */
	public static String getChargeListUrl(StoreType storeType) {
		String url;
		switch (storeType) {
			case GPAKOREA:
			case ONESTORE:
			case FULL:
				url = MOBILE_HOST + CHARGE_LIST_PATH;
				break;
			default:
				url = API_HOST + CHARGE_LIST_PATH;
		}

		return url;
	}
}
