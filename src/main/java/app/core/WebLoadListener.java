package app.core;

/**
 * Hears how a web view's page loads: progress 0..100, an error of a URL, the page finished.
 */
public abstract class WebLoadListener {
	public void onProgress(int progress) {
	}

	public void onError(String failingUrl, int errorCode, String description) {
	}

	public void onPageFinished(String url) {
	}
}
