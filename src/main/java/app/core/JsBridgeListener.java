package app.core;

/**
 * Hears the messages of a page's JsBridge: events, and calls that may be answered with a
 * JsResponse.
 */
public interface JsBridgeListener {
	void handleEvent(String method, JsMessage message);

	void handleCall(String method, JsMessage message);
}
