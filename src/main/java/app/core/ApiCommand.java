package app.core;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One mini-app API call: execute does the work and answers once through a callback method, whose
 * result ({"errMsg": "name:ok"} or "name:fail reason") goes to the args' callback.
 */
public abstract class ApiCommand {
	protected final String event;
	protected final int internalInvokeId;
	protected final ApiArgs args;
	// the call's parameters, as JSON text
	protected final String params;

	public ApiCommand(String event, int internalInvokeId, @NonNull ApiArgs args) {
		this.event = event;
		this.internalInvokeId = internalInvokeId;
		this.args = args;
		this.params = args.params;
	}

	public abstract String getApiName();

	public abstract void execute();

	public void callbackOk() {
		callback(getApiName() + ":ok");
	}

	public void callbackFail(String message) {
		callback(getApiName() + ":fail " + message);
	}

	public void callbackMissingParam(String name) {
		callbackFail("param " + name + " is missing");
	}

	public void callbackException(Throwable e) {
		callbackFail(String.valueOf(e));
	}

	private void callback(String errMsg) {
		if (args.callback != null) {
			args.callback.onResult(event, internalInvokeId, "{\"errMsg\":" + JSONObject.quote(errMsg) + "}");
		}
	}
}
