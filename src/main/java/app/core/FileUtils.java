/*
 * Gives the app's internal cache directory for a context.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class FileUtils {
	private FileUtils() {
	}

	public static File getCacheDir(Context context) {
		return context.getCacheDir();
	}
}
