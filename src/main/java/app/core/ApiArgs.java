package app.core;

/**
 * What a mini-app API call gets: its parameters as JSON text, and where its result goes.
 */
public class ApiArgs {
	public final String params;
	public final Callback callback;

	public ApiArgs(String params, Callback callback) {
		this.params = params;
		this.callback = callback;
	}

	public interface Callback {
		void onResult(String event, int invokeId, String result);
	}
}
