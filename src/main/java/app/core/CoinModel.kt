package app.core

import androidx.lifecycle.LifecycleOwner

// The unreceived charge coins counting up on the welfare header, and the network status.
interface CoinModel : ListenerHolder<CoinListener> {

    // Follows the network while owner lives.
    fun register(owner: LifecycleOwner)

    fun refresh()

    fun increaseCoin()

    fun getUnreceivedCoin(): Int

    fun setUnreceivedCoin(coin: Int)

    fun setUpperLimit(isUpperLimit: Boolean)

    fun hasEnoughCoin(): Boolean

    fun resetCoin()
}
