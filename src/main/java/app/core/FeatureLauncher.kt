package app.core

import android.content.Context
import kotlin.random.Random

/**
 * Opens one optimize flow (the CourseAnimActivity type) through the app's navigator.
 */
interface FeatureLauncher {
    fun launch(context: Context, type: Int, from: String)
}

class FeatureLauncherImpl : FeatureLauncher {
    override fun launch(context: Context, type: Int, from: String) {
        val featureSwitch = CMWifiFactory.getInstance().get(FeatureSwitch::class.java)
        // The header tip reads these percentages once the boost has run.
        if (type == 11 && !featureSwitch.isFeatureOn(11)) {
            WifiRecorder.record("pull_wifi_boost", (Random.nextInt(2) + 4) * 10)
        }
        if (type == 15 && !featureSwitch.isFeatureOn(15)) {
            WifiRecorder.record("pull_mobile_boost", (Random.nextInt(2) + 4) * 10)
        }
        featureSwitch.turnOn(type)
        CMWifiFactory.getInstance().get(WifiMgr::class.java).getNavigator()?.openCourse(context, type, from)
    }
}
