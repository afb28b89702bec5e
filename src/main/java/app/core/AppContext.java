package app.core;

import android.content.Context;

/**
 * The application, as the news pages reach it.
 */
public final class AppContext {
	private AppContext() {
	}

	public static Context getInstance() {
		return FactoryRegistry.getApplication();
	}
}
