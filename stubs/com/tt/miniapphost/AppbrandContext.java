// Stand-in for the mini-app host SDK's AppbrandContext (com.tt.miniapphost): it only knows the
// current mini-app activity, which the host sets.
package com.tt.miniapphost;

import app.core.MiniAppActivity;

public class AppbrandContext {
	private static final AppbrandContext INST = new AppbrandContext();

	private MiniAppActivity currentActivity;

	public static AppbrandContext getInst() {
		return INST;
	}

	public MiniAppActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(MiniAppActivity activity) {
		currentActivity = activity;
	}
}
