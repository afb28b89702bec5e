package app.core

import android.app.Activity

// A receive behind an ad: shows the ad, then tells callback whether to grant.
interface ChargeModel {
    fun receiveWithAd(activity: Activity, adKey: String, scene: String, from: String, callback: (Boolean) -> Unit)
}
