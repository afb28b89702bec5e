package app.core

/**
 * Gives the optimize buttons of the Wi-Fi list their launcher.
 */
interface BoostModel {
    /** True while a Wi-Fi is the active network. */
    val isConnected: Boolean

    fun runAction(callback: Callbacks.Callback<FeatureLauncher>)
}

class BoostModelImpl : BoostModel {
    override val isConnected: Boolean
        get() = NetworkTypeUtils.getNetworkType(CMWifiFactory.getAppContext()) == 1

    override fun runAction(callback: Callbacks.Callback<FeatureLauncher>) {
        callback.onCallback(CMWifiFactory.getInstance().get(FeatureLauncher::class.java))
    }
}
