package app.core

import android.net.wifi.ScanResult

/**
 * One row of the Wi-Fi list. type: 1 header, 2 clean row, 3 a scanned Wi-Fi, 4 Wi-Fi off bar,
 * 5 ad.
 */
class WifiBean(
    type: Int = 0,
    val title: String? = null,
    val name: String? = null,
    val level: Int = 0,
    val bssid: String? = null,
    val iconRes: Int? = null,
    val scanResult: ScanResult? = null,
    private val connected: Boolean = false
) {
    private var rowType: Int = type

    val type: Int
        get() = rowType

    constructor(type: Int, scanResult: ScanResult, connected: Boolean) : this(
        type,
        if (connected) "已连接" else "未连接",
        scanResult.SSID,
        WifiHelper.rssiToLevel(scanResult.level),
        scanResult.BSSID,
        null,
        scanResult,
        connected
    )

    fun setType(type: Int) {
        rowType = type
    }

    fun isConnected(): Boolean = connected
}
