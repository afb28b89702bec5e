package app.core;

import android.app.Activity;

/**
 * The proxy of an activity that the host app runs: calls go to that activity.
 */
public class HostActivityProxy implements ActivityProxy {
	private final Activity activity;

	public HostActivityProxy(Activity activity) {
		this.activity = activity;
	}

	public void setVolumeControlStream(int streamType) {
		activity.setVolumeControlStream(streamType);
	}
}
