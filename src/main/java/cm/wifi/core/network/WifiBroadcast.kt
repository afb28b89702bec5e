/*
 * Turns Wi-Fi and connectivity system broadcasts into callbacks on a ConnectModel. Each onReceive
 * fetches the WifiManager and listener again. It updates the wifiState and networkState codes from
 * whichever actions match. Scan results and supplicant progress go straight to the listener. Every
 * broadcast ends with notifyStateChanged on the two stored codes, which forwards only when that
 * pair differs from the last pair it sent, so repeated broadcasts with an unchanged state give one
 * callback.
 */
package cm.wifi.core.network

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.util.Log
import app.core.CMLibFactory
import app.core.CMThreadPool
import app.core.CMWifiFactory
import app.core.ConnectModel
import app.core.NetworkTypeUtils
import app.core.PermissionUtils
import app.core.ToastUtils
import app.core.WifiHelper
import com.alvaza.wifi.pal.R

class WifiBroadcast : BroadcastReceiver() {

    /**
     * Assigned at the start of every onReceive, so it is null only before the first broadcast.
     */
    private var wifiManager: WifiManager? = null

    /**
     * Looked up again on every broadcast, so the callbacks go to whatever ConnectModel the factory
     * holds at that moment.
     */
    private var listener: ConnectModel? = null

    /**
     * Last (state, detail) pair passed on by notifyStateChanged. -1 matches no code, so the first
     * call always forwards.
     */
    private var lastState: Int = -1

    private var lastDetail: Int = -1

    /**
     * Deduplicates on the whole pair. For example, calling with (1,3) twice sends
     * notifyWifiConnected once. A later (1,2) sends it again even though state 1 did not change,
     * because the detail changed.
     */
    private fun notifyStateChanged(state: Int, detail: Int) {
        if (lastState == state && lastDetail == detail) {
            return
        }
        // Both are recorded before dispatch, so a code with no case below is still remembered and
        // silences identical repeats.
        lastDetail = detail
        lastState = state
        when (state) {
            1 -> {
                Log.d("wifilog", "notifyWifiConnect:------------------- ")
                listener?.notifyWifiConnected()
            }

            // Wifi disabled: detail 3 (mobile data on) reports mobile. Otherwise, if mobile data
            // is off, it reports notifyWifiDisabled, else notifyWifiNotConnected.
            3 -> {
                if (detail == 3) {
                    Log.d("wifilog", "notifyMobile:----------------- ")
                    listener?.notifyMobileData()
                } else if (!WifiHelper.isMobileDataEnabled()) {
                    Log.d("wifilog", "notifyWifiLost:-------------- ")
                    listener?.notifyWifiDisabled()
                } else {
                    Log.d("wifilog", "notifyWifiUnConnect:---------------- ")
                    listener?.notifyWifiNotConnected()
                }
            }

            // Disconnected (2) and enabled-but-not-connected (4) share this branch. Unlike state
            // 3, it does not re-read the mobile data setting; it relies only on the stored detail.
            2, 4 -> {
                if (detail == 3) {
                    Log.d("wifilog", "notifyMobile:--------------------- ")
                    listener?.notifyMobileData()
                } else {
                    Log.d("wifilog", "notifyWifiUnConnect:------------------- ")
                    listener?.notifyWifiNotConnected()
                }
            }

        }
    }

    /**
     * Returns true for the six listed states. Null and any other state, such as DISCONNECTED or
     * SCANNING, return false, and onReceive reports those as a failed connect.
     */
    fun isAuthenticating(state: SupplicantState?): Boolean {
        when (state) {
            SupplicantState.AUTHENTICATING, SupplicantState.ASSOCIATING, SupplicantState.ASSOCIATED, SupplicantState.FOUR_WAY_HANDSHAKE, SupplicantState.GROUP_HANDSHAKE, SupplicantState.COMPLETED ->
                return true

            else -> return false
        }
    }

    // 1 connected, 2 disconnected, 3 wifi disabled, 4 wifi enabled
    private var wifiState = 2

    // 2 mobile data off, 3 mobile data on
    private var networkState = 4

    /**
     * Each action is tested in its own if, and an intent carries one action, so at most one block
     * runs. The final notifyStateChanged call runs after every broadcast, including scan and
     * supplicant ones, unless the connectivity block returns early.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Uses the factory's application context rather than the context argument, which may be
        // null.
        val appContext = CMWifiFactory.getAppContext() as Application
        wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        listener = CMWifiFactory.getInstance().get(ConnectModel::class.java)
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent?.action) {
            if (PermissionUtils.hasLocationPermission()) {
                // Scan results are read and built on the thread pool, so onScanFinished is called
                // off the main thread. Its flag is true when NetworkTypeUtils.getNetworkType
                // returns 1.
                CMLibFactory.getInstance().get(CMThreadPool::class.java).execute(Runnable {
                    val scanResults = wifiManager?.scanResults as MutableList<ScanResult>
                    val list = WifiHelper.buildWifiList(scanResults)
                    listener?.onScanFinished(list, NetworkTypeUtils.getNetworkType(CMWifiFactory.getAppContext()) == 1)
                })
            } else {
                // Without location permission the user sees a toast and no scan callback is sent.
                ToastUtils.showToast(ToastUtils.getString(R.string.permission_tip))
            }
        }

        if (intent?.action.equals(WifiManager.RSSI_CHANGED_ACTION)) {

        }

        // Only DISCONNECTED and CONNECTED change wifiState; other states such as CONNECTING leave
        // it as it was. Every CONNECTED broadcast also calls refresh(true) directly, without the
        // deduplication in notifyStateChanged.
        if (intent?.action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            val networkInfo = intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            val state = networkInfo?.state
            if (networkInfo != null && state != null && state == NetworkInfo.State.DISCONNECTED) {
                wifiState = 2
            } else {
                if (networkInfo != null) {
                    if (state != null && state == NetworkInfo.State.CONNECTED) {
                        wifiState = 1
                        listener?.refresh(true)
                    }
                }
            }
        }

        if (intent?.action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // This local shadows the field, hence this.wifiState below. A missing extra defaults
            // to DISABLED and yields state 3. ENABLING, DISABLING and UNKNOWN leave the field
            // unchanged.
            val wifiState = intent?.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
            if (wifiState != null) {
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    this.wifiState = 4
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    this.wifiState = 3
                }
            }
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {

            // A null context, or a service that is not a ConnectivityManager, ends onReceive here,
            // skipping the supplicant check and notifyStateChanged.
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return
            // With no active network, the !! throws and the catch falls back to the intent's
            // network info. If that is absent too, onReceive returns.
            val networkInfo: NetworkInfo = try {
                connectivityManager.activeNetworkInfo!!
            } catch (e: Exception) {
                intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    ?: return
            }
            // The default of 999 matches neither TYPE_WIFI nor TYPE_MOBILE. wifiState changes only
            // when both the broadcast type and the active network are Wi-Fi.
            val networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 999)
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    if (!networkInfo.isConnected) {
                        this.wifiState = 2
                    } else {
                        this.wifiState = 1
                    }
                }
            }

            // A broadcast about a mobile network always re-reads the mobile data setting. Any
            // other broadcast re-reads it only when the active network is mobile, so a Wi-Fi
            // broadcast with Wi-Fi active leaves networkState unchanged.
            if (networkType != ConnectivityManager.TYPE_MOBILE) {
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    if (!WifiHelper.isMobileDataEnabled()) {
                        this.networkState = 2
                    } else {
                        this.networkState = 3
                    }
                }
            } else {
                networkState = if (!WifiHelper.isMobileDataEnabled()) {
                    2
                } else {
                    3
                }
            }

        }

        if (intent?.action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            // A missing or unlisted state falls into the failure branch below.
            val newState = intent?.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
            if (isAuthenticating(newState)) {
                listener?.markConnecting()
            } else {
                // -1 means no error extra and gives an empty reason. Any error code gives a
                // non-empty reason. Every non-authenticating state, including DISCONNECTED,
                // reports onConnectResult.
                val supplicantError = intent?.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                val reason: String
                if (supplicantError != null && supplicantError == -1) {
                    reason = ""
                } else {
                    reason = "密码错误"
                }
                listener?.onConnectResult(
                    false,
                    reason
                )
            }
        }
        // Runs with the codes as they stand after this broadcast, even if this action changed
        // neither.
        notifyStateChanged(this.wifiState, this.networkState)
    }


}
