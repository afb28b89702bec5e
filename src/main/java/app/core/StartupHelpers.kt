/*
 * Small startup helpers: a volatile flag that StaticInitializer sets to true, the app label
 * lookup, and notification channel creation with MyFactory's context.
 */
package app.core

import android.content.Context

object GlobalFlags {
    @Volatile
    var enabled = true
}

object AppInfo {
    fun getName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}

object AppInitializer {
    fun initAll() {
        NotifyChannel.create(MyFactory.getContext())
    }
}

object StaticInitializer {
    fun run() {
        GlobalFlags.enabled = true
    }
}
