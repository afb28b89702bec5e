package app.core

import com.alvaza.chargebao.WifiNavigator

/**
 * What the application hands the Wi-Fi part: the speed-test address and config, and the
 * navigator that opens the app's own screens (settings, optimize animation, result page).
 */
interface WifiMgr {
    fun setSpeedConfig(config: String?)

    fun setNavigator(navigator: WifiNavigator)

    fun setSpeedTestUrl(url: String)

    fun getSpeedConfig(): String?

    fun getNavigator(): WifiNavigator?

    fun getSpeedTestUrl(): String
}

class WifiMgrStore : WifiMgr {
    private var speedConfig: String? = null
    private var navigator: WifiNavigator? = null
    private var speedTestUrl: String = ""

    override fun setSpeedConfig(config: String?) {
        speedConfig = config
    }

    override fun setNavigator(navigator: WifiNavigator) {
        this.navigator = navigator
    }

    override fun setSpeedTestUrl(url: String) {
        speedTestUrl = url
    }

    override fun getSpeedConfig(): String? = speedConfig

    override fun getNavigator(): WifiNavigator? = navigator

    override fun getSpeedTestUrl(): String = speedTestUrl
}
