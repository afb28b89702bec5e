/*
 * Both executors default to running inline, so subscribe with no runOn or callbackOn runs the
 * action and the listener before it returns. Any Throwable from the action, Errors included, goes
 * to onError; otherwise onSuccess runs. Each subscribe runs the action again.
 */
package app.core;

import java.util.concurrent.Executor;

/**
 * Runs an action on one executor and reports its end to a listener on another; subscribe starts
 * it.
 */
public final class Task {
	private final TaskAction action;
	private Executor runOn = Runnable::run;
	private Executor callbackOn = Runnable::run;

	private Task(TaskAction action) {
		this.action = action;
	}

	public static Task create(TaskAction action) {
		return new Task(action);
	}

	public Task runOn(Executor executor) {
		runOn = executor;
		return this;
	}

	public Task callbackOn(Executor executor) {
		callbackOn = executor;
		return this;
	}

	public void subscribe(final TaskCallbacks.Listener listener) {
		runOn.execute(() -> {
			Throwable error = null;
			try {
				action.run();
			} catch (Throwable e) {
				error = e;
			}
			// The error is copied into a final local because the inner lambda may only capture
			// effectively final values.
			final Throwable result = error;
			callbackOn.execute(() -> {
				if (result == null) {
					listener.onSuccess();
				} else {
					listener.onError(result);
				}
			});
		});
	}
}
