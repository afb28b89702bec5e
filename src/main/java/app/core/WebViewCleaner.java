/*
 * Static teardown helpers for a WebView. removeWebView detaches it from a ViewGroup parent, and
 * destroyWebView stops loading, removes its children, then destroys it. Both ignore a null view.
 */
package app.core;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebViewCleaner {
	private WebViewCleaner() {
	}

	/**
	 * Takes the web view out of its parent.
	 */
	public static void removeWebView(Context context, WebView webView) {
		if (webView != null && webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
	}

	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
	}
}
