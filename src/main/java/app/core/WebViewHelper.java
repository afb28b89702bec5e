package app.core;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets a news web view up: script and DOM storage on. Prefetching linked pages and loading images
 * natively are features of the news SDK that the stand-in lacks, so turning them off changes
 * nothing here.
 */
public class WebViewHelper {
	public static WebViewHelper of(Activity activity) {
		return new WebViewHelper();
	}

	public WebViewHelper setPrefetchEnabled(boolean enabled) {
		return this;
	}

	public WebViewHelper setImageLoadEnabled(boolean enabled) {
		return this;
	}

	public void bind(WebView webView) {
		if (webView == null) {
			return;
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
