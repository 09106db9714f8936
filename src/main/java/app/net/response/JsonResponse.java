/*
 * Base class for the server's JSON replies. The string constructor rejects empty input, builds a
 * JSONObject and hands it to the subclass's parseJson, which fills that subclass's own fields. The
 * protected getters read required or optional values from that object.
 */
package app.net.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse {
	public static final String RESULT_KEY = "result";
	public static final String MSG_KEY = "msg";
	
	public JsonResponse() {}

	public JsonResponse(String jsonString) throws JSONException {
		// parseJson runs inside this constructor, before a subclass's field initializers and
		// constructor body. An initializer on a field that parseJson sets would overwrite the
		// parsed value.
		parse(jsonString);
	}

	private void parse(String jsonString) throws JSONException {
		// TextUtils.isEmpty is true only for null or zero length. A blank string such as " "
		// passes here and fails in the JSONObject constructor instead.
		if (TextUtils.isEmpty(jsonString))
			throw new JSONException("jsonString not allowed null or white space.");

		parseJson(new JSONObject(jsonString));
	}

	protected abstract void parseJson(JSONObject j) throws JSONException;

	protected int getRequiredInt(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.has(key))
			throw new JSONException(key + " property not found.");

		return jsonObject.getInt(key);
	}

	protected int getOptionalInt(JSONObject jsonObject, String key, int defaultValue) throws JSONException {
		// A key present with a JSON null value yields defaultValue, while a present value of the
		// wrong type still throws from getInt.
		return jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject.getInt(key) : defaultValue;
	}

	protected long getRequiredLong(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.has(key))
			throw new JSONException(key + " property not found.");

		return jsonObject.getLong(key);
	}

	protected long getOptionalLong(JSONObject jsonObject, String key, long defaultValue) throws JSONException {
		return jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject.getLong(key) : defaultValue;
	}

	protected String getRequiredString(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.has(key))
			throw new JSONException(key + " property not found.");

		return jsonObject.getString(key);
	}

	protected String getOptionalString(JSONObject jsonObject, String key, String defaultValue) throws JSONException {
		// There is no isNull check here, unlike the numeric optional getters, so a JSON null goes
		// to getString rather than being replaced by defaultValue.
		return jsonObject.has(key) ? jsonObject.getString(key) : defaultValue;
	}
}
