package app.core

import android.app.Activity

// Stand-in: the ad stand-in has nothing to fetch ahead.
object AdPreloader {
    fun preload(activity: Activity, from: String) {}
}
