package app.core

/**
 * WifiInfo.ipAddress holds the address little-endian: 0x0100A8C0 is "192.168.0.1".
 */
fun toStringIp(ip: Int): String {
    return "${ip and 0xFF}.${(ip shr 8) and 0xFF}.${(ip shr 16) and 0xFF}.${(ip shr 24) and 0xFF}"
}
