/*
 * Holds the count of coins not yet received and an upper-limit flag, and tells CoinListeners of
 * each change on the main thread. register ties a connectivity receiver on the application context
 * to an owner's lifecycle. It pushes the current network type at once and again on every
 * connectivity broadcast until ON_DESTROY. refresh pushes the network type and then asks listeners
 * to refresh.
 */
package com.alvaza.chargebao.core.coin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.core.CoinListener
import app.core.CoinModel
import app.core.MyFactory
import app.core.WifiHelper
import cm.lib.core.im.CMObserver

class CoinMgrImpl : CMObserver<CoinListener>(), CoinModel {

    private var unreceivedCoin = 0
    private var upperLimit = false

    private fun notifyNetStatus() {
        val status = WifiHelper.getNetworkType()
        notifyListeners { it.onNetStatusChange(status) }
    }

    @Suppress("DEPRECATION")
    override fun register(owner: LifecycleOwner) {
        val context = MyFactory.getApplication()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) = notifyNetStatus()
        }
        // The receiver is registered on the application context, so it must be unregistered by
        // hand, which the observer below does on destroy. Each register call adds its own
        // receiver.
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    context.unregisterReceiver(receiver)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
        notifyNetStatus()
    }

    override fun refresh() {
        notifyNetStatus()
        notifyListeners { it.onRefreshRequested() }
    }

    override fun increaseCoin() {
        // While the upper limit is set, increments are dropped. With no limit, a count of 5
        // becomes 6 and listeners get 6.
        if (!upperLimit) setUnreceivedCoin(unreceivedCoin + 1)
    }

    override fun getUnreceivedCoin() = unreceivedCoin

    override fun setUnreceivedCoin(coin: Int) {
        unreceivedCoin = coin
        notifyListeners { it.onCoinChanged(coin) }
    }

    override fun setUpperLimit(isUpperLimit: Boolean) {
        upperLimit = isUpperLimit
        notifyListeners { it.onHandleTimerEvent(isUpperLimit) }
    }

    override fun hasEnoughCoin() = unreceivedCoin > 0

    override fun resetCoin() = setUnreceivedCoin(0)
}
