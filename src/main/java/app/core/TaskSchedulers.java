package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskSchedulers {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private TaskSchedulers() {
	}

	/**
	 * Tasks run on the main thread, where activities are used.
	 */
	public static Executor taskScheduler() {
		return MAIN::post;
	}

	/**
	 * Callbacks run at once, on the thread the task ended on.
	 */
	public static Executor callbackScheduler() {
		return Runnable::run;
	}
}
