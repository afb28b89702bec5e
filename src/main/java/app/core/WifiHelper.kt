/*
 * Wraps WifiManager and ConnectivityManager calls to read the current Wi-Fi state (SSID, link
 * speed, IP, signal level and security type), build and connect WifiConfiguration objects, and
 * turn scan results into a signal-sorted list of WifiBean items with one entry per SSID. Methods
 * that touch the system look up the service through CMWifiFactory.getApplication() on each call,
 * and the object holds no fields. Security types pass between methods as the strings "WPA", "WEP"
 * and "no_pass": getScanResultSecurity and getSecurityType produce them, and createConfiguration
 * reads them. buildWifiList depends on getConnectedSsid and indexOfItem, and it hands the
 * connected entry to ConnectModel before the rest are sorted.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import com.alvaza.wifi.pal.R
import java.lang.reflect.Method
import java.util.ArrayList
import kotlin.random.Random

object WifiHelper {

    @JvmStatic
    fun isWifiEnabled(): Boolean {
        val wifiManager = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }


    @JvmStatic
    fun connectNetwork(config: WifiConfiguration): Boolean {
        var netId = -1
        val wifiManager = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        if (wifiManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A config that already has a network id is reused rather than added again;
                // addNetwork returns -1 when the system rejects the config, which ends the call
                // with false.
                netId =
                    if (config.networkId == -1) wifiManager.addNetwork(config) else config.networkId
                if (netId == -1) {
                    wifiManager.removeNetwork(config.networkId)
                    return false
                }
                // Passing true as the second argument asks the system to connect to this network
                // and disable the others.
                return wifiManager.enableNetwork(netId, true)
            } else {
                return wifiManager.enableNetwork(wifiManager.addNetwork(config), true)
            }
        }
        return false
    }


    @JvmStatic
    fun createConfiguration(SSID: String, password: String, type: String): WifiConfiguration {
        val config = WifiConfiguration()
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes, so "Home" is
        // stored as "\"Home\"", and passwords below are quoted the same way.
        config.SSID = "\"$SSID\""
        // The type strings match the values returned by getSecurityType and getScanResultSecurity.
        // Any other type leaves every allowed set empty, because the clear() calls above run
        // first.
        if (type === "no_pass") {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        if (type === "WEP") {
            config.wepKeys[0] = "\"" + password + "\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        }
        if (type === "WPA") {
            config.preSharedKey = "\"" + password + "\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            config.status = WifiConfiguration.Status.ENABLED
        }
        return config
    }


    @JvmStatic
    fun getConnectedSsid(): String {
        val wifiMgr = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val state = wifiMgr.wifiState
        if (WifiManager.WIFI_STATE_ENABLED == state) {
            val info = wifiMgr.connectionInfo
            val connSsid = info?.ssid?.replace("\"", "")
            val rssi = info?.rssi
            // An RSSI of -127 is treated as no live connection, and so is the placeholder SSID, so
            // both give an empty string just as a disabled radio does.
            return if (connSsid == null || connSsid == "<unknown ssid>" || (rssi != null && rssi == -127)) {
                ""
            } else {
                connSsid
            }
        }
        return ""
    }


    @JvmStatic
    fun getLinkSpeed(): Int? {
        // Starts at 0, so a disabled radio gives 0, while an enabled radio with no connection info
        // gives null. WifiInfo reports link speed in Mbps.
        var linkSpeed: Int? = 0
        val info: WifiInfo?
        val wifiMgr = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiState = wifiMgr.wifiState
        if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
            info = wifiMgr.connectionInfo
            linkSpeed = info?.linkSpeed
        }
        return linkSpeed
    }

    @JvmStatic
    fun getIpAddressString(): String? {
        // Gives "" when Wi-Fi is not enabled and null when connection info is missing. Otherwise
        // the result is whatever toStringIp makes of the integer address.
        var ip: String? = ""
        val info: WifiInfo?
        val wifiMgr = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiState = wifiMgr.wifiState
        if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
            info = wifiMgr.connectionInfo
            ip = info?.ipAddress?.run { toStringIp(this) }
        }
        return ip
    }

    @JvmStatic
    fun getSignalStrength(): Int? {
        // Gives 0 when Wi-Fi is off. Otherwise the RSSI is bucketed by rssiToLevel, so -60 dBm
        // becomes 80.
        var level: Int? = 0
        val info: WifiInfo?
        val wifiMgr = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiState = wifiMgr.wifiState
        if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
            info = wifiMgr.connectionInfo
            level = info?.let {
                rssiToLevel(it.rssi)
            }
        }
        return level
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getConnectedSecurityType(): String {
        // Stays "WPA" when no configured network matches, including when configuredNetworks is
        // null and is replaced by an empty list.
        var currentNetSecty = "WPA"
        val wifiMgr = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager


        val info = wifiMgr.connectionInfo

        var configlist = wifiMgr.configuredNetworks

        if (configlist == null) {
            configlist = ArrayList()
        }
        for (config in configlist) {
            val configSsid = config.SSID?.replace("\"", "")
            // A configured entry with a null SSID ends the loop at once and returns whatever has
            // been found so far.
            if (configSsid == null) {
                return currentNetSecty
            }
            val realSsid = info?.ssid.toString().replace("\"", "")
            // A match needs both the same unquoted SSID and the same network id. If several
            // entries match, the last one wins.
            if (realSsid == configSsid) {
                if (info != null) {
                    if (info.networkId == config.networkId) {
                        currentNetSecty = WifiHelper.getSecurityType(config)
                    }
                }
            }
        }

        return currentNetSecty
    }

    @JvmStatic
    fun indexOfItem(list: List<WifiBean>, item: ScanResult): Int {
        // Linear search by SSID that returns the first match or -1. A bean without a scanResult
        // never matches a non-null SSID.
        val size = list.size
        for (i in 0 until size) {
            if (item.SSID == list[i].scanResult?.SSID) {
                return i
            }
        }
        return -1
    }

    @JvmStatic
    fun getSecurityType(config: WifiConfiguration): String {
        var netSecty = "WPA"
        // Both PSK and enterprise key management (EAP or 802.1X) are reported as "WPA". A config
        // with neither counts as "WEP" only when its first WEP key is set.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            netSecty = "WPA"
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(
                WifiConfiguration.KeyMgmt.IEEE8021X
            )
        ) {
            netSecty = "WPA"
        } else {
            netSecty = if (config.wepKeys[0] !=null) "WEP" else "no_pass"
        }
        return netSecty
    }

    @JvmStatic
    fun getCurrentWifiBean(): WifiBean {
        val netType = NetworkTypeUtils.getNetworkType(CMWifiFactory.getApplication())
        return createWifiBean(netType)
    }


    @JvmStatic
    fun createWifiBean(netType: Int): WifiBean {
        val wifiIcon: Int
        val wifiSsid: String
        val wifiStatus: String
        val wifiBssid: String
        when (netType) {
            1 -> {
                wifiSsid = getConnectedSsid()
                val featureSwitch = CMWifiFactory.getInstance().getInstance(FeatureSwitch::class.java)
                // Random.nextInt(2) gives 0 or 1, so the percentage shown is (0+4)*10 = 40 or
                // (1+4)*10 = 50.
                wifiBssid =  if (featureSwitch.isEnabled(11)) "本次已为您加速" + (Random.nextInt(2) + 4)*10 + "%" else "当前Wi-Fi可加速"
                wifiStatus = "已连接"
                wifiIcon = R.drawable.icon_wifi_connect
            }
            else -> {
                // When netType is not 1, the icon and texts depend on whether the radio is on: it
                // is either on but unconnected, or switched off.
                if (WifiHelper.isWifiEnabled()) {
                    wifiIcon = R.drawable.icon_wifi_unconnect
                    wifiSsid = "请选择一个WIFI连接"
                    wifiBssid = "请选择一个WIFI连接"
                    wifiStatus = "未连接"
                } else {
                    wifiIcon = R.drawable.icon_wifi_lost
                    wifiBssid = "请选择一个WIFI连接"
                    wifiStatus = "WiFi已关闭"
                    wifiSsid = "请打开WiFi开关，获取更多免费WiFi"
                }
            }
        }

        return WifiBean(1, wifiStatus, wifiSsid, 0, wifiBssid, wifiIcon)
    }

    @JvmStatic
    fun rssiToLevel(rssi: Int): Int {
        return when {
            (0 downTo -50).contains(rssi) -> {
                100
            }
            (rssi < -50) && (rssi > -70) -> {
                80
            }
            (rssi <= -70) -> {
                30
            }
            else -> {
                0
            }
        }
    }

    object SignalComparator : Comparator<WifiBean> {
        override fun compare(o1: WifiBean, o2: WifiBean): Int {
            // Sorts in descending order of level, and a missing scanResult counts as 0. For
            // example, comparing -40 with -70 gives -70 - (-40) = -30, so the -40 network comes
            // first.
            return (o2.scanResult?.level ?: 0) - (o1.scanResult?.level ?: 0)
        }
    }

    fun sortBySignal(mutableList: MutableList<WifiBean>): MutableList<WifiBean> {
        try {
            // sortedWith returns a new list and leaves the input untouched. If anything throws,
            // the caller gets the original list back unsorted.
            return mutableList.sortedWith(SignalComparator) as MutableList<WifiBean>
        } catch (e: Exception) {
        }
        return mutableList
    }

    @JvmStatic
    fun buildWifiList(list: List<ScanResult>): MutableList<WifiBean> {
        val connectedSsid = getConnectedSsid()
        var wifiList = mutableListOf<WifiBean>()
        val newSize = list.size
        var connectedBean: WifiBean? = null
        // One entry per SSID; a duplicate replaces the kept one only when its signal is stronger
        for (k in 0 until newSize) {
            val singleResult = list.get(k)
            val newIndex = WifiHelper.indexOfItem(wifiList, singleResult)
            if (newIndex != -1) {
                // If the kept bean has no scanResult, Int.MIN_VALUE makes any new result replace
                // it. The replacement is inserted at the same index, so the first-seen order is
                // kept.
                if ((wifiList.get(newIndex).scanResult?.level ?: Int.MIN_VALUE) < singleResult.level) {
                    wifiList.removeAt(newIndex)
                    wifiList.add(
                        newIndex,
                        WifiBean(3, singleResult, singleResult.SSID == connectedSsid)
                    )
                }
            } else {
                // Results with a null or empty SSID are added only when they are new, so hidden
                // networks never enter the list.
                if (!singleResult.SSID.isNullOrEmpty()) {
                    wifiList.add(
                        WifiBean(
                            3,
                            singleResult,
                            singleResult.SSID == connectedSsid
                        )
                    )
                }
            }
        }
        val size = wifiList.size
        // The connected network is handed to the connect model and left out of the list
        for (i in 0 until size) {
            val item = wifiList.get(i)
            if (item.isConnected()) {
                connectedBean = item
                CMWifiFactory.getInstance()
                    .getInstance(ConnectModel::class.java)
                    .setPendingBean(connectedBean)
                // Removing an item shortens the list, and the loop bound was fixed beforehand, so
                // the break stops the loop from reading past the end. Only the first connected
                // item is taken.
                wifiList.removeAt(i)
                break
            }
        }
        return sortBySignal(wifiList)
    }

    @JvmStatic
    fun getNetworkType(): Int {
        val netType = NetworkTypeUtils.getNetworkType(CMWifiFactory.getApplication())
        // Maps the NetworkTypeUtils code: 1 stays 1, codes 2, 3 and 4 all become 5, and any other
        // code becomes 2 when the radio is on and 3 when it is off.
        return if (netType == 1) {
            1
        } else if (netType == 2 || netType == 3
            || netType == 4) {
            5
        } else
            if (isWifiEnabled()) 2 else 3
    }

    @JvmStatic
    fun getScanResultSecurity(scanResult: ScanResult): String? {
        var security = "no_pass"
        if (scanResult.capabilities != null) {
            // Any WPA version (WPA-PSK, WPA2, WPA3) gives "WPA"; a null string gives "no_pass".
            if (scanResult.capabilities.contains("WPA")) {
                security = "WPA"
            } else if (scanResult.capabilities.contains("WEP")) {
                security = "WEP"
            } else {
                security = "no_pass"
            }
        }
        return security
    }

    @JvmStatic
    fun enableWifi(): Boolean {
        val wifiMgr = CMWifiFactory.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifiMgr != null) {
            // The setter asks WifiManager to switch the radio on. The method returns true whether
            // or not a manager was found.
            wifiMgr.isWifiEnabled = true
        }
        return true
    }

    @JvmStatic
    fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // The activity is started from the application context rather than from an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        CMWifiFactory.getApplication().startActivity(intent)
    }

    // Maps a value onto a 0..270 degree scale, 45 degrees per segment
    fun toAngle(levelInt: Int): Int {
        var angle = 0
        // Integer division rounds down. For example, 128 gives 22, 384 gives 67, 3072 gives 157
        // and 15360 gives 247. Values below 0 give 0; 20480 and above give 270, the end of the scale.
        when (levelInt) {
            in 0..1023 -> {
                when (levelInt) {
                    0 -> angle = 0
                    in 1..255 -> angle = levelInt * 45 / 256
                    256 -> angle = 45
                    in 257..511 -> angle =
                        45 + (levelInt - 256) * 45 / 256
                    512 -> angle = 90
                    in 513..1023 -> angle =
                        90 + (levelInt - 512) * 45 / 512
                }
            }
            1024 -> angle = 135
            in 1025..5119 -> angle =
                135 + (4096 - (5120 - levelInt)) * 45 / 4096
            5120 -> angle = 180
            in 5121..10239 -> angle =
                180 + (10240 - (10240 - (levelInt - 5120))) * 45 / 5120
            10240 -> angle = 225
            in 10241..20479 -> angle =
                225 + (20480 - (20480 - (levelInt - 10240))) * 45 / 10240
            in 20480..Int.MAX_VALUE -> angle = 270
        }
        return angle
    }

    fun isMobileDataEnabled(): Boolean {
        try {
            var cm = CMWifiFactory.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // getMobileDataEnabled is looked up by reflection and made accessible before it is
            // invoked on the ConnectivityManager instance.
            val getMobileDataEnabledOfLolipop: Method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
            getMobileDataEnabledOfLolipop.isAccessible = true
            return getMobileDataEnabledOfLolipop.invoke(cm) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as a missing method or a denied invocation, is reported as mobile
            // data being enabled.
            return true
        }

    }
}
