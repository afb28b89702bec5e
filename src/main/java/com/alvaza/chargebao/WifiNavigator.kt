package com.alvaza.chargebao

import android.content.Context

// The app screens the Wi-Fi part opens.
interface WifiNavigator {
    fun openSetting(context: Context?)

    fun openComplete(context: Context, type: Int, from: String)

    fun openCourse(context: Context, type: Int, from: String)
}
