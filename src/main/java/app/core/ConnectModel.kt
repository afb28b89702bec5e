package app.core

import android.content.Context
import android.net.wifi.ScanResult

/**
 * The Wi-Fi state and connect model, implemented by WifiMgrImpl. WifiBroadcast reports the
 * broadcasts here; the Wi-Fi tab and the connect screens read the scan result and listen.
 */
interface ConnectModel : ListenerHolder<WifiStateListener> {

    /** Registers the receiver and reports the current network state. */
    fun startWifiFlow()

    /**
     * After a CONNECTED broadcast: reports the current network state as startWifiFlow does, but
     * keeps the receiver registered, since a new registration replays that sticky broadcast.
     */
    fun refresh(force: Boolean) {
        when {
            NetworkTypeUtils.getNetworkType(CMWifiFactory.getContext()) == 1 -> notifyStateDisabled()
            WifiHelper.isWifiEnabled() -> notifyStateConnecting()
            else -> notifyStateFailed()
        }
    }

    fun startScan(context: Context)

    /** Reports a built scan list; connected is true while Wi-Fi is the active network. */
    fun onScanFinished(list: List<WifiBean>, append: Boolean)

    /** network_state 1: connected to a Wi-Fi. */
    fun notifyStateDisabled()

    /** network_state 2: Wi-Fi on but not connected. */
    fun notifyStateConnecting()

    /** network_state 3: Wi-Fi off. */
    fun notifyStateFailed()

    /** network_state 5: mobile data. */
    fun notifyStateDisconnected()

    fun notifyUpdateNetSpeed()

    fun setScanResult(result: ScanResult)

    fun getScanResult(): ScanResult?

    fun setPendingBean(bean: WifiBean)

    fun getPendingBean(): WifiBean

    fun setConnectTarget(wifiName: String, password: String)

    /** Adds the network for the current scan result with this password and asks to join it. */
    fun connectWifi(password: String): Boolean

    fun markConnecting()

    fun onConnectResult(success: Boolean, failReason: String)

    fun onDestroy()
}
