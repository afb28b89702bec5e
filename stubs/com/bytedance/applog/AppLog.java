// Stand-in for the AppLog analytics SDK (com.bytedance.applog.AppLog): starts nothing.
package com.bytedance.applog;

import android.content.Context;

import app.core.AppLogConfig;

public final class AppLog {
    public static void init(Context context, AppLogConfig config) {
    }
}
