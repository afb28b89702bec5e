/*
 * Several helper objects share one private SharedPreferences file through AppStore. Reads go
 * straight to prefs, and every write goes through AppStore.put. SpHelper.init should run first;
 * otherwise prefs falls back to FactoryRegistry.application and throws when that is null too.
 * WifiRecorder stores a password under its SSID as the key, which SettingsUtils.filter reads back.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

// One SharedPreferences file behind every store name, so values read back under any of them.
internal object AppStore {
    const val NAME = "app_settings"

    var context: Context? = null

    val prefs: SharedPreferences
        get() {
            val ctx = context ?: FactoryRegistry.application
                ?: throw IllegalStateException("store not initialised")
            return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        }

    /**
     * A null value removes the key. Boolean, Int, Long and Float keep their type, and anything
     * else is stored as its toString text, so put("k", 1.5) stores the string "1.5". apply commits
     * asynchronously.
     */
    fun put(key: String?, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}

object SpHelper {
    @JvmStatic
    fun init(context: Context) {
        // Keeps the application context, so the store holds no activity; it falls back to the
        // given context when that is null.
        AppStore.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun put(key: String, value: Any?) = AppStore.put(key, value)
}

object SpUtils {
    @JvmStatic
    fun getString(key: String?, def: String): String = AppStore.prefs.getString(key, def) ?: def

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = AppStore.prefs.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = AppStore.put(key, value)
}

object PrefsHelper {
    @JvmStatic
    fun getLong(key: String, def: Long): Long = AppStore.prefs.getLong(key, def)

    @JvmStatic
    fun putLong(key: String, value: Long) = AppStore.put(key, value)
}

object SettingsUtils {
    @JvmStatic
    fun getValue(key: String): Int = (AppStore.prefs.all[key] as? Number)?.toInt() ?: 0

    /**
     * Returns the value only when a String is stored under that key, else null.
     */
    @JvmStatic
    fun filter(ssid: String?): String? = AppStore.prefs.all[ssid] as? String
}

object WifiRecorder {
    @JvmStatic
    fun record(key: String, value: Int) = AppStore.put(key, value)

    @JvmStatic
    fun recordConnected(ssid: String?, password: String?) {
        if (ssid.isNullOrEmpty()) return
        // A null password is stored as an empty string, so the SSID still has an entry.
        AppStore.put(ssid, password ?: "")
    }

    @JvmStatic
    fun recordFailed(ssid: String?) {
        if (ssid.isNullOrEmpty()) return
        // Passing null makes put remove the SSID's entry.
        AppStore.put(ssid, null)
    }
}
