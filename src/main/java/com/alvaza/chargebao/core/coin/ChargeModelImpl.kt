package com.alvaza.chargebao.core.coin

import android.app.Activity
import app.core.AdManager
import app.core.ChargeModel
import app.core.MediationFactory

// The ad stand-in finishes at once, so the receive goes on right after it.
class ChargeModelImpl : ChargeModel {
    override fun receiveWithAd(activity: Activity, adKey: String, scene: String, from: String, callback: (Boolean) -> Unit) {
        MediationFactory.getInstance().createInstance(AdManager::class.java).showAd(activity, adKey, scene)
        callback(true)
    }
}
