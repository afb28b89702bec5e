package app.core;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bridge between a web view's page and the app: the page calls window.JsBridge.call(json)
 * with a JsMessage, which goes to the listeners on the main thread; answers go back to the page's
 * window.onJsBridgeMessage(json).
 */
public class JsBridge {
	private static final String NAME = "JsBridge";

	private WebView webView;
	private final List<JsBridgeListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private JsBridge(WebView webView) {
		this.webView = webView;
	}

	public static JsBridge create(WebView webView) {
		JsBridge bridge = new JsBridge(webView);
		webView.addJavascriptInterface(bridge, NAME);
		return bridge;
	}

	public JsBridge addListener(JsBridgeListener listener) {
		listeners.add(listener);
		return this;
	}

	@JavascriptInterface
	public void call(String json) {
		final JsMessage message = JsMessage.parse(json);
		if (message == null) {
			return;
		}
		mainHandler.post(() -> {
			for (JsBridgeListener listener : listeners) {
				if ("event".equals(message.type)) {
					listener.handleEvent(message.func, message);
				} else {
					listener.handleCall(message.func, message);
				}
			}
		});
	}

	void send(String json) {
		if (webView != null) {
			webView.evaluateJavascript("window.onJsBridgeMessage && window.onJsBridgeMessage(" + json + ")", null);
		}
	}

	public void release() {
		listeners.clear();
		if (webView != null) {
			webView.removeJavascriptInterface(NAME);
			webView = null;
		}
	}
}
