package app.core;

import android.app.Activity;
import android.view.View;

/**
 * A loaded ad of a news page. The stand-in's has no view and reports loaded as soon as shown.
 */
public class AdView {
	public View getView() {
		return null;
	}

	public void show(Activity activity, Listener listener) {
		if (listener != null) {
			listener.onLoaded();
		}
	}

	public void destroy() {
	}

	public interface Listener {
		void onLoaded();

		void onError(int code, String message);
	}
}
