package app.core;

import android.util.Log;

/**
 * Takes errors that a helper catches instead of throwing: they are logged.
 */
public final class ErrorHandler {
	private ErrorHandler() {
	}

	public static void handle(Throwable e) {
		Log.w("ErrorHandler", e);
	}
}
