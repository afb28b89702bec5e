/*
 * Small helpers around org.json's JSONObject that return null or skip instead of throwing
 * JSONException.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
	private JsonUtils() {
	}

	public static JSONObject newJsonObject() {
		return new JSONObject();
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/**
	 * A JSONException, as for a NaN or infinite number, is dropped and the object stays unchanged;
	 * a null json is not checked.
	 */
	public static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException ignore) {
		}
	}
}
