// Stand-in for Tencent's MMKV (com.tencent.mmkv.MMKV), whose native library can't load here: one SharedPreferences file per ID.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import app.core.MyFactory

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun putString(key: String, value: String?): MMKV {
        prefs.edit().putString(key, value).apply()
        return this
    }

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    companion object {
        const val MULTI_PROCESS_MODE = 2

        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV? =
            MMKV(MyFactory.getContext().getSharedPreferences(mmapID, Context.MODE_PRIVATE))
    }
}
