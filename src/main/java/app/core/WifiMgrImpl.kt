/*
 * Tracks Wi-Fi scanning and connection attempts for registered WifiStateListener observers and
 * records network-state events. startWifiFlow re-registers a receiver for Wi-Fi and connectivity
 * broadcasts. It then calls refresh, which picks connected, not connected or disabled. A
 * connection moves through connectState: setConnectTarget, also called by connectWifi, sets
 * REQUESTED. markConnecting moves it to CONNECTING, and onConnectResult accepts a result only in
 * CONNECTING before setting FINISHED or SUCCESS. Each notification is a small NotifyListener
 * object handed to notifyListeners.
 */
package app.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils
import cm.lib.core.im.CMObserver
import cm.wifi.core.network.WifiBroadcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WifiMgrImpl : CMObserver<WifiStateListener>(), ConnectModel {
    /**
     * Resolved once at construction, so CMWifiFactory.getContext() must already return the
     * Application here, or the cast throws.
     */
    private val wifiManager: WifiManager =
        (CMWifiFactory.getContext() as Application).getSystemService(Context.WIFI_SERVICE) as WifiManager


    /**
     * Target of the current attempt; onConnectResult compares it with the connected SSID and
     * records it with the password on success.
     */
    private var wifiName: String = ""
    private var wifiPassword: String = ""
    private var pendingBean: WifiBean? = null

    // 定义连接状态常量
    private val CONNECT_STATE_IDLE = 0
    /**
     * Order of an attempt: REQUESTED, then CONNECTING, then FINISHED, which becomes SUCCESS when
     * the result counts as connected.
     */
    private val CONNECT_STATE_REQUESTED = 1
    private val CONNECT_STATE_CONNECTING = 2
    private val CONNECT_STATE_FINISHED = 3
    private val CONNECT_STATE_SUCCESS = 4

    /**
     * Network chosen for connectWifi; while it is null, connectWifi builds no configuration and
     * returns false.
     */
    private var scanResult: ScanResult? = null

    // 扫描相关状态
    private var scanning = false

    // 基础连接状态管理
    private var connectState = CONNECT_STATE_IDLE

    /**
     * WiFi 相关广播接收器
     */
    private val wifiReceiver: BroadcastReceiver = WifiBroadcast()

    private val dispatcher: TaskRunner = CMLibFactory.getInstance().createInstance(TaskRunner::class.java)

    private fun registerWifiReceiver() {
        // Registration errors are swallowed, so a failed register leaves the flow running without
        // any broadcasts.
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) // 扫描结果
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION) // WiFi 开关状态变化
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION) // 网络连接变化
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            CMWifiFactory.getContext().registerReceiver(wifiReceiver, intentFilter)
        } catch (e: Exception) {
        }
    }

    /**
     * No state check here: calling it during CONNECTING resets to REQUESTED, and onConnectResult
     * then ignores results until markConnecting runs again.
     */
    override fun setConnectTarget(wifiName: String, password: String) {
        // 标记为请求连接状态
        connectState = CONNECT_STATE_REQUESTED
        this.wifiName = wifiName
        this.wifiPassword = password
    }


    private fun unregisterWifiReceiver() {
        try {
            CMWifiFactory.getContext().unregisterReceiver(wifiReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onScanFinished(list: List<WifiBean>, connected: Boolean) {
        // Clearing the flag lets the next startScan through.
        scanning = false
        notifyListeners(ScanResultsCallback(list, connected))
    }

    override fun setPendingBean(bean: WifiBean) {
        this.pendingBean = bean
    }

    override fun notifyWifiConnected() {
        // Each notify method records its own network_state code before notifying: 1 here, 2 for
        // not connected, 3 for disabled and 5 for mobile data.
        WifiRecorder.record("network_state", 1)
        notifyListeners(ConnectedCallback)
    }

    override fun notifyMobileData() {
        WifiRecorder.record("network_state", 5)
        notifyListeners(NetworkChangedCallback)
    }

    override fun setScanResult(result: ScanResult) {
        this.scanResult = result
    }

    override fun startWifiFlow() {
        // Unregistering first stops a repeated startWifiFlow from leaving two registrations. The
        // error from unregistering a receiver that was never registered is caught inside.
        unregisterWifiReceiver()
        registerWifiReceiver()
        refresh(true)
    }

    override fun refresh(force: Boolean) {
        // 根据当前网络类型决策逻辑
        if (NetworkTypeUtils.getNetworkType(CMWifiFactory.getContext()) != 1) {
            if (WifiHelper.isWifiEnabled()) {
                notifyWifiNotConnected()
            } else {
                notifyWifiDisabled()
            }
        } else {
            notifyWifiConnected()
        }
    }


    @SuppressLint("MissingPermission")


    override fun connectWifi(password: String): Boolean {
        // With no scanResult the target SSID is empty and config stays null below, so the call
        // returns false.
        val currentSsid = scanResult?.SSID ?: ""
        // This only sets REQUESTED; markConnecting must run before onConnectResult will accept the
        // outcome.
        setConnectTarget(currentSsid, password)
        // 根据扫描结果的认证方式创建WiFi配置
        val security = scanResult?.let {
            WifiHelper.getScanResultSecurity(it)
        } ?: "no_pass"
        val config = scanResult?.SSID?.let {
            WifiHelper.createConfiguration(
                it,
                password,
                security
            )
        }
        // 尝试连接WiFi
        if (config != null) {
            // If WifiHelper.connectNetwork fails, this falls back to a saved network whose SSID
            // matches once its quotes are stripped, so a saved "\"Home\"" matches a scan SSID of
            // Home.
            if (!WifiHelper.connectNetwork(config)) {
                val wifiConfig = wifiManager.configuredNetworks?.firstOrNull {
                    it.SSID?.replace("\"", "") == scanResult?.SSID
                }
                if (wifiConfig != null) {
                    // The saved network's result is returned directly, and a failure is recorded
                    // first.
                    val enableNetwork = wifiManager.enableNetwork(wifiConfig.networkId, true)
                    if (!enableNetwork) {
                        WifiRecorder.recordFailed(scanResult?.SSID)
                    }
                    return enableNetwork
                } else {
                    // No matching saved network: the failure is recorded and false is returned.
                    WifiRecorder.recordFailed(scanResult?.SSID)
                }
                return false
            }
            return true
        }
        return false
    }


    override fun getScanResult(): ScanResult? {
        return scanResult
    }

    override fun onConnectResult(success: Boolean, failReason: String) {
        // Results outside CONNECTING are dropped, and because the state leaves CONNECTING just
        // below, only the first result per attempt is handled.
        if (connectState != CONNECT_STATE_CONNECTING) {
            return
        }
        var connected = success
        connectState = CONNECT_STATE_FINISHED

        // 失败时若当前已连接到目标 WiFi，则视为成功
        if (!success && (WifiHelper.getNetworkType() == 1)) {
            // A reported failure still counts as success if the device is on network type 1 and
            // the connected SSID equals wifiName.
            connected = TextUtils.equals(WifiHelper.getConnectedSsid(), wifiName)
        }

        // 连接成功后处理
        if (connected) {
            connectState = CONNECT_STATE_SUCCESS

            // On success the target name and password are recorded, and a broadcast is sent for
            // the Wi-Fi info screen to close.
            WifiRecorder.recordConnected(wifiName, wifiPassword)
            // 发送完成连接广播
            CMWifiFactory.getContext().sendBroadcast(Intent("finish_wifi_info_activity"))
        }

        // Every accepted result is reported and sent to listeners, whether success or failure.
        ConnectReporter.report(if (connected) "success" else "failed", failReason)
        notifyListeners(ConnectResultCallback(connected))
    }


    override fun startScan(context: Context) {
        // An overlapping call returns at once without a second ScanStartCallback.
        if (scanning) return
        scanning = true
        dispatcher.execute(object : TaskCallback() {
            override fun onRun() {
                wifiManager.startScan()
            }
        })
        notifyListeners(ScanStartCallback)
    }

    override fun getPendingBean(): WifiBean {
        // Gives a new empty WifiBean when nothing is pending, so callers never receive null.
        return pendingBean ?: WifiBean()
    }

    override fun notifyWifiDisabled() {
        WifiRecorder.record("network_state", 3)
        notifyListeners(WifiDisabledCallback)
    }

    override fun onDestroy() {
        // scanResult and connectState are kept; only the pending bean and the receiver are
        // released.
        pendingBean = null
        unregisterWifiReceiver()
    }

    override fun markConnecting() {
        // Only a REQUESTED attempt can advance, so a second call or a call with no target does
        // nothing.
        if (connectState != CONNECT_STATE_REQUESTED) return
        connectState = CONNECT_STATE_CONNECTING
    }

    override fun notifyWifiNotConnected() {
        WifiRecorder.record("network_state", 2)
        notifyListeners(DisconnectedCallback)
    }

    override fun notifyUpdateNetSpeed() {
        notifyListeners(NetSpeedNotifier)
    }


    /**
     * Passes the scan list and the connected flag to each listener's onScanResult.
     */
    private class ScanResultsCallback(
        private val scanList: List<WifiBean>,
        private val connected: Boolean
    ) : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            item.onScanResult(scanList, connected)
        }
    }

    /**
     * Notifications that carry no data are singleton objects with no state, so one instance serves
     * every listener.
     */
    private object ScanStartCallback : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            item.onStart()
        }
    }

    private object ConnectedCallback : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            item.onConnected()
        }
    }


    private object DisconnectedCallback : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            item.onDisconnected()
        }
    }

    private class ConnectResultCallback(private val result: Boolean) : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            item.onConnectResult(result)
        }
    }

    private object WifiDisabledCallback : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            item.onWifiDisabled()
        }
    }

    private object NetworkChangedCallback : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            item.onNetworkChanged()
        }
    }

    private object NetSpeedNotifier : ObserverSource.NotifyListener<WifiStateListener> {
        override fun onNotify(item: WifiStateListener) {
            // The listener is called from a new coroutine on the main dispatcher, so the call may
            // happen after onNotify returns.
            GlobalScope.launch(
                Dispatchers.Main
            ) {
                item.onWifiInfoChanged()
            }
        }
    }
}
