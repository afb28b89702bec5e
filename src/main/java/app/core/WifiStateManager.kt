package app.core

/**
 * Asks the Wi-Fi tab to show fresh traffic figures.
 */
class WifiStateManager private constructor() {

    fun refresh() {
        CMWifiFactory.getInstance().get(ConnectModel::class.java).notifyUpdateNetSpeed()
    }

    companion object {
        private val instance = WifiStateManager()

        @JvmStatic
        fun getInstance(): WifiStateManager = instance
    }
}
