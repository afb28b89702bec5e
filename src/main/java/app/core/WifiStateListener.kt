package app.core

/**
 * Listener of ConnectModel. Every event does nothing unless overridden.
 */
open class WifiStateListener {

    /** A scan was asked for. */
    open fun onStart() {}

    /** Connected to a Wi-Fi (network_state 1). */
    open fun onConnected() {}

    /** Wi-Fi on but not connected (network_state 2). */
    open fun onDisconnected() {}

    /** Wi-Fi off (network_state 3). */
    open fun onWifiDisabled() {}

    /** On mobile data (network_state 5). */
    open fun onNetworkChanged() {}

    /** The traffic/speed figures changed. */
    open fun onWifiInfoChanged() {}

    open fun onScanResult(list: List<WifiBean>, connected: Boolean) {}

    open fun onConnectResult(wifiConnected: Boolean) {}
}

typealias WifiCallbackAdapter = WifiStateListener
