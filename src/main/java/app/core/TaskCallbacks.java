package app.core;

import androidx.annotation.NonNull;

public final class TaskCallbacks {
	private TaskCallbacks() {
	}

	/**
	 * Hears how a Task ended.
	 */
	public interface Listener {
		void onSuccess();

		void onError(@NonNull Throwable e);
	}
}
