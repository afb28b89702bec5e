package app.core;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per half second: onSafeClick.
 */
public abstract class SafeClickListener implements View.OnClickListener {
	private long lastClick;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (lastClick > 0 && now - lastClick < 500) {
			return;
		}
		lastClick = now;
		onSafeClick();
	}

	public void onSafeClick() {
	}
}
