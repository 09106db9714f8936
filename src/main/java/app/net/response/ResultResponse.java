/*
 * Parses the common reply of a required boolean result plus an optional msg. ChargeClient returns
 * this object or just its result flag.
 */
package app.net.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultResponse extends JsonResponse {
	public boolean result;
	public String msg;

	/**
	 * Leaves result false and msg null without parsing anything.
	 */
	public ResultResponse() {}

	public ResultResponse(String jsonString) throws JSONException {
		super(jsonString);
	}

	@Override
	protected void parseJson(JSONObject j) throws JSONException {
		// getBoolean throws JSONException when result is missing, so every reply must carry it.
		result = j.getBoolean(RESULT_KEY);
		msg = getOptionalString(j, MSG_KEY, "");
	}

	@Override
	public String toString() {
		return String.format("result : %s, msg : %s", result, msg);
	}

}
