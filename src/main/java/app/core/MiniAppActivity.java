package app.core;

import android.app.Activity;

/**
 * An activity that runs a mini-app; its proxy takes the calls the mini-app makes on it.
 */
public class MiniAppActivity extends Activity {
	private ActivityProxy activityProxy;

	public ActivityProxy getActivityProxy() {
		return activityProxy;
	}

	public void setActivityProxy(ActivityProxy activityProxy) {
		this.activityProxy = activityProxy;
	}
}
