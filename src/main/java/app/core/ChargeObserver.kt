/*
 * Overriding a middle method of a chain cuts off the methods after it. For example, overriding
 * onReceiveCoin means onReceiveGold no longer reaches onReward.
 */
package app.core

import com.alvaza.chargebao.bean.InspireVideo

// Hears ChargeMgrImpl. It sends the first name of each event; the defaults hand it on to the names the screens use.
interface ChargeObserver {

    fun onBubblesUpdated() = onBubblesChanged()

    fun onBubblesChanged() {}

    fun onTasksUpdated() = onTasksChanged()

    fun onTasksChanged() {}

    /**
     * One config update fans out to three hooks, in this order.
     */
    fun onChargeConfigUpdated() {
        onWifiInfoLoaded()
        onUrlBeanUpdated()
        onAdRefresh()
    }

    fun onWifiInfoLoaded() {}

    fun onUrlBeanUpdated() {}

    fun onAdRefresh() {}

    fun onChargeConfigFailed() = onLoadFailed()

    fun onLoadFailed() {}

    fun onReceiveGold(success: Boolean, type: CoinType, subtype: Int, coin: Int, id: Int) =
        onReceiveCoin(success, type, subtype, coin, id)

    fun onReceiveCoin(success: Boolean, type: CoinType, subtype: Int, coin: Int, id: Int) =
        onReward(success, type, subtype, coin, id)

    fun onReward(success: Boolean, type: CoinType, subtype: Int, coin: Int, id: Int) {}

    fun onInspireVideoUpdated(video: InspireVideo?) = onInspireVideo(video)

    fun onInspireVideo(video: InspireVideo?) {
        // A null video stops here, so onVideoLoaded never receives null.
        if (video != null) onVideoLoaded(video)
    }

    fun onVideoLoaded(video: InspireVideo) {}
}

/**
 * Other names for the same interface.
 */
typealias WelfareListener = ChargeObserver

typealias BubbleListener = ChargeObserver
