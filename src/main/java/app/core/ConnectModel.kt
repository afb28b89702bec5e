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
     * Reports the current network state. After a CONNECTED broadcast this is called instead of
     * startWifiFlow, since a new registration of the receiver replays that sticky broadcast.
     */
    fun refresh(force: Boolean)

    fun startScan(context: Context)

    /** Reports a built scan list; connected is true while Wi-Fi is the active network. */
    fun onScanFinished(list: List<WifiBean>, connected: Boolean)

    /** network_state 1: connected to a Wi-Fi. */
    fun notifyWifiConnected()

    /** network_state 2: Wi-Fi on but not connected. */
    fun notifyWifiNotConnected()

    /** network_state 3: Wi-Fi off. */
    fun notifyWifiDisabled()

    /** network_state 5: mobile data. */
    fun notifyMobileData()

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
