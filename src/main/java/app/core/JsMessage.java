package app.core;

import org.json.JSONObject;

/**
 * A message from a page: {"__msg_type": "call" or "event", "func", "__callback_id", "params"}.
 */
public class JsMessage {
	public String type;
	public String func;
	public String callbackId;
	public JSONObject data;

	/**
	 * The message in json, or null when it is no JSON object.
	 */
	public static JsMessage parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JsMessage message = new JsMessage();
			message.type = object.optString("__msg_type");
			message.func = object.optString("func");
			message.callbackId = object.optString("__callback_id");
			message.data = object.optJSONObject("params");
			return message;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whether the message came with its params.
	 */
	public boolean isSuccess() {
		return data != null;
	}
}
