package com.alvaza.chargebao

import android.content.Context

// The app screens the Wi-Fi part opens.
interface WifiNavigator {
    fun openSetting(activity: Context?)

    fun openComplete(activity: Context, garbage: Int, from: String)

    fun openCourse(activity: Context, from: Int, source: String)
}
