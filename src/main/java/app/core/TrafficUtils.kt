/*
 * Turns the device-wide received-plus-sent byte totals into a rate, using one shared instance.
 * Each trafficText read compares the current total with the one stored by the previous read. The
 * first read has nothing to compare with and shows 0B/s. Reads are synchronized because they
 * replace the stored pair.
 */
package app.core

import android.net.TrafficStats
import android.os.SystemClock
import java.util.Locale

/**
 * The device's traffic rate (received and sent) since the previous read.
 */
class TrafficUtils private constructor() {

    private var lastBytes = -1L
    private var lastTime = 0L

    /** For example "0B/s", "12.5KB/s", "1.2MB/s". */
    val trafficText: String
        @Synchronized get() {
            val bytes = totalBytes()
            val now = SystemClock.elapsedRealtime()
            var rate = 0L
            // Needs a previous sample and time elapsed since it.
            if (lastBytes >= 0 && now > lastTime) {
                // A total that dropped counts as 0. For example, 3,000,000 bytes over 2000 ms
                // gives 1,500,000 B/s, shown as "1.4MB/s".
                rate = (bytes - lastBytes).coerceAtLeast(0) * 1000 / (now - lastTime)
            }
            lastBytes = bytes
            lastTime = now
            return format(rate)
        }

    private fun totalBytes(): Long {
        val rx = TrafficStats.getTotalRxBytes()
        val tx = TrafficStats.getTotalTxBytes()
        // TrafficStats returns a negative value when a counter is unsupported, so such a counter
        // adds 0.
        return rx.coerceAtLeast(0) + tx.coerceAtLeast(0)
    }

    private fun format(rate: Long): String {
        return when {
            // Thresholds use 1024. Locale.US keeps a dot as the decimal mark.
            rate >= 1024 * 1024 -> String.format(Locale.US, "%.1fMB/s", rate / 1024.0 / 1024.0)
            rate >= 1024 -> String.format(Locale.US, "%.1fKB/s", rate / 1024.0)
            else -> "${rate}B/s"
        }
    }

    companion object {
        private val instance = TrafficUtils()

        @JvmStatic
        fun getInstance(): TrafficUtils = instance
    }
}
