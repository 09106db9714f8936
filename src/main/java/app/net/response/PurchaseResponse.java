/*
 * Parses a purchase reply whose top level carries api_version, identifier and method, and whose
 * nested result object carries code, message, txid and receipt. Each of these keys that is absent
 * becomes "". The raw JSON text is kept for toString.
 */
package app.net.response;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResponse extends JsonResponse {
	private static final String API_VERSION_KEY = "api_version";
	private static final String IDENTIFIER_KEY = "identifier";
	private static final String METHOD_KEY = "method";
	/**
	 * Hides the inherited RESULT_KEY with the same "result" key, which here names a nested object
	 * rather than a boolean.
	 */
	private static final String RESULT_KEY = "result";
	private static final String CODE_KEY = "code";
	private static final String MESSAGE_KEY = "message";
	private static final String TXID_KEY = "txid";
	private static final String RECEIPT_KEY = "receipt";

	public boolean success;
	public String apiVersion;
	public String identifier;
	public String method;
	public String code;
	public String message;
	public String txid;
	public String receipt;
	public String jsonString;

	public PurchaseResponse(String jsonString) throws JSONException {
		super(jsonString);
		// Set only after super returns, because parsing has already run inside the super
		// constructor.
		this.jsonString = jsonString;
	}

	@Override
	protected void parseJson(JSONObject j) throws JSONException {
		apiVersion = getOptionalString(j, API_VERSION_KEY, "");
		identifier = getOptionalString(j, IDENTIFIER_KEY, "");
		method = getOptionalString(j, METHOD_KEY, "");

		// With no result object, or a JSON null one, code, message, txid and receipt stay null
		// rather than "".
		if (!j.has(RESULT_KEY) || j.isNull(RESULT_KEY))
			return;

		JSONObject result = j.getJSONObject(RESULT_KEY);
		code = getOptionalString(result, CODE_KEY, "");
		message = getOptionalString(result, MESSAGE_KEY, "");
		txid = getOptionalString(result, TXID_KEY, "");
		receipt = getOptionalString(result, RECEIPT_KEY, "");
	}

	@Override
	public String toString() {
		return jsonString;
	}

}
