/*
 * Handles the setVolumeControlStream call. It reads streamType, maps it to a host value, finds the
 * current activity's host proxy and applies the setting on a scheduled task. Success or failure is
 * reported through the command callbacks, and each failed check reports once and returns early.
 */
package app.core;

import androidx.annotation.NonNull;

import com.tt.miniapphost.AppbrandContext;

public class VolumeControlStreamCommand extends ApiCommand {
	public VolumeControlStreamCommand(String event, int internalInvokeId, @NonNull ApiArgs args) {
		super(event, internalInvokeId, args);
	}

	@Override
	public String getApiName() {
		return "setVolumeControlStream";
	}

	@Override
	public void execute() {
		// A missing streamType falls back to -1, which is reported as a missing parameter.
		int streamType = new ParamsParser(params).parse().optInt("streamType", -1);

		if (streamType == -1) {
			callbackMissingParam("streamType");
			return;
		}

		// maps the API's stream type to the value handed to the activity proxy
		int finalStreamType;
		// Only 1 and 2 are accepted: 1 maps to 3841 and 2 maps to 3842, while any other value,
		// such as 5, fails below.
		switch (streamType) {
			case 1:
				finalStreamType = 3841;
				break;
			case 2:
				finalStreamType = 3842;
				break;
			default:
				finalStreamType = -1;
				break;
		}

		if (finalStreamType == -1) {
			callbackFail("transform streamType failed");
			return;
		}

		MiniAppActivity headActivity = AppbrandContext.getInst().getCurrentActivity();
		if (headActivity == null) {
			callbackFail("no activity");
			return;
		}
		ActivityProxy activityProxy = headActivity.getActivityProxy();
		// The instanceof check also rejects a null proxy.
		if (!(activityProxy instanceof HostActivityProxy)) {
			callbackFail("no activity proxy");
			return;
		}
		HostActivityProxy activity = (HostActivityProxy) activityProxy;
		Task task = Task.create(new TaskAction() {
			@Override
			public void run() {
				activity.setVolumeControlStream(finalStreamType);
			}
		});
		// The setting is applied on the task scheduler, while the result callback is delivered on
		// the callback scheduler.
		task.runOn(TaskSchedulers.taskScheduler());
		task.callbackOn(TaskSchedulers.callbackScheduler());
		task.subscribe(new TaskCallbacks.Listener() {
			@Override
			public void onError(@NonNull Throwable e) {
				callbackException(e);
			}

			@Override
			public void onSuccess() {
				callbackOk();
			}
		});
	}
}
