/*
 * Passes each WebView progress report, 0 to 100, to the WebLoadListener after the default
 * handling.
 */
package app.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Tells a WebLoadListener the load progress.
 */
public class DetailWebChromeClient extends WebChromeClient {
	private final WebLoadListener listener;

	public DetailWebChromeClient(WebLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		listener.onProgress(newProgress);
	}
}
