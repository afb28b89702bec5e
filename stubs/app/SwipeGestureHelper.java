// Stand-in for the ad SDK's helper that ConfigManager imports as app.SwipeGestureHelper: only its
// preferences lookup.
package app;

import android.content.Context;
import android.content.SharedPreferences;

public final class SwipeGestureHelper {
    private SwipeGestureHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
