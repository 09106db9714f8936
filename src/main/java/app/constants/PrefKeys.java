/*
 * Holds the SharedPreferences file names (the ...PrefName constants) together with the keys stored
 * in each file. Callers pass a name and key pair to PrefHelper. The push registration code uses
 * the GCM, UUID and user info groups.
 */
package app.constants;

public class PrefKeys {
	
	// 푸시
	public static final String pushPrefName   = "pref_name_push";
	public static final String pushStatusKey  = "pref_key_push_status";
	public static final String pushConfirmKey = "pref_key_push_confirm";
	
	// UUID
	public static final String uuidPrefName = "pref_name_uuid";
	/**
	 * GcmRegistrar.getUuid builds the device UUID once and caches it under this key, so later
	 * calls reuse the cached value.
	 */
	public static final String uuidKey      = "pref_key_uuid";
	
	// GCM
	public static final String gcmPrefName    = "gcmpref";
	/**
	 * regIdKey, regVersionKey and gcmSendKey are all stored in the gcmPrefName file. GcmRegistrar
	 * treats a stored token as valid only while regVersionKey equals the current version code.
	 */
	public static final String regIdKey       = "regId";
	public static final String regVersionKey  = "regVersion";
	/**
	 * Holds whether the last server report of the token succeeded. GcmRegistrar.register fetches
	 * and sends again whenever this is false or missing.
	 */
	public static final String gcmSendKey     = "gcm_send";
	
	// 푸쉬 뱃지카운트
	public static final String badgeCountKey  = "pref_key_badge_count";
	
	// 사용자 정보
	public static final String userInfoPrefName = "pref_name_user_info";
	/**
	 * GcmRegistrar reads the user id from this key and sends it to the server along with the
	 * token.
	 */
	public static final String userIdKey        = "pref_key_user_id";
	
	// 리퍼러 관련
	public static final String referrerPrefName      = "pref_name_referrer";
	public static final String ischeckReferrerKey    = "pref_key_ischeck_referrer";
	public static final String isreferrerUserKey     = "pref_key_isreferrer_user";
	public static final String ismarketRefKey        = "pref_key_ismarket_ref";
	public static final String referrerValueKey      = "pref_key_referrer_value";
	public static final String referrerIssendKey     = "pref_key_referrer_issend";
	public static final String referrerJoinIssendKey = "pref_key_referrer_join_issend";
	
	// 원스토어 정보
	public static final String onestorePrefName           = "pref_name_onestore";           //원스토어 정보
	public static final String onestorePlogInappIdxKey    = "pref_key_onestore_plog_inapp_idx";
	public static final String onestoreTxidKey            = "pref_key_onestore_txid";
	public static final String onestoreReceiptKey         = "pref_key_onestore_receipt";
	public static final String onestorePurchaseResultKey  = "pref_key_onestore_purchase_result";
	// 구글 정기결제 컨펌.
	public static final String googleSubscriptionFailIdxKey = "pref_key_google_subscription_fail_idx";
}
