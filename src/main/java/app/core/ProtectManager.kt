/*
 * Reward times are stored in private "protect" preferences, opened on first use, under "rewarded_"
 * plus the type's key.
 */
package app.core

import android.content.Context

// Each optimize type's key, and when its tool reward was last granted.
interface ProtectManager {
    fun getKey(type: Int): String

    fun markRewarded(type: Int)
}

class ProtectManagerImpl : ProtectManager {
    private val prefs by lazy {
        MyFactory.getContext().getSharedPreferences("protect", Context.MODE_PRIVATE)
    }

    override fun getKey(type: Int): String = when (type) {
        0 -> "clean"
        1 -> "boost"
        2 -> "cool"
        3 -> "battery"
        4 -> "deep_clean"
        5 -> "deep_boost"
        6 -> "wechat"
        7 -> "video_clean"
        8 -> "download_clean"
        9 -> "safe"
        10 -> "clean_other"
        11 -> "wifi_boost"
        12 -> "wifi_connect"
        13 -> "speed_test"
        14 -> "fangcengwang"
        15 -> "mobile_boost"
        16 -> "safe_test"
        // Type 17 and any unlisted number fall through to "type_" plus the number; for example, 17
        // gives "type_17".
        18 -> "network_boost"
        else -> "type_$type"
    }

    override fun markRewarded(type: Int) {
        // Example: type 1 stores the current time under "rewarded_boost". apply writes it to disk
        // asynchronously.
        prefs.edit().putLong("rewarded_" + getKey(type), System.currentTimeMillis()).apply()
    }
}
