/*
 * Builds the answer to a page's call and sends it through a JsBridge, wrapped as a callback
 * message.
 */
package app.core;

import org.json.JSONObject;

/**
 * The answer to a page's call, sent back under the call's callback id.
 */
public class JsResponse {
	private String callbackId;
	private final JSONObject params = new JSONObject();

	public static JsResponse create() {
		return new JsResponse();
	}

	public JsResponse setCallbackId(String callbackId) {
		this.callbackId = callbackId;
		return this;
	}

	public JsResponse put(String key, Object value) {
		JsonUtils.put(params, key, value);
		return this;
	}

	public void send(JsBridge bridge) {
		// With no bridge, nothing is sent.
		if (bridge == null) {
			return;
		}
		JSONObject message = new JSONObject();
		JsonUtils.put(message, "__msg_type", "callback");
		// A callback id never set stays null, and org.json drops a key put with null, so the
		// message then has no __callback_id.
		JsonUtils.put(message, "__callback_id", callbackId);
		JsonUtils.put(message, "__params", params);
		bridge.send(message.toString());
	}
}
