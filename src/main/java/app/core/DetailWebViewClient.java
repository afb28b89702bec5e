/*
 * Turns WebView page-finished and load-error callbacks into WebLoadListener calls, each after the
 * default handling.
 */
package app.core;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells a WebLoadListener when a page finished or a URL failed.
 */
public class DetailWebViewClient extends WebViewClient {
	private final WebLoadListener listener;

	public DetailWebViewClient(WebLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.onPageFinished(url);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		// This callback comes for every failing request of the page, subresources included, so the
		// url may not be the page's own; a null description arrives as the text "null".
		listener.onError(request.getUrl().toString(), error.getErrorCode(), String.valueOf(error.getDescription()));
	}
}
