package app.core

import java.util.Locale

object SpeedFormatter {

    private val UNITS = arrayOf("B", "KB", "MB", "GB")

    // Bytes per second as [number, unit], e.g. 1536 -> ["1.5", "KB"].
    fun split(bytesPerSecond: Long): Array<String> {
        var value = bytesPerSecond.coerceAtLeast(0).toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        val number = if (unit == 0) value.toLong().toString() else String.format(Locale.US, "%.1f", value)
        return arrayOf(number, UNITS[unit])
    }

    fun splitSpeed(bytesPerSecond: Long): Array<String> = split(bytesPerSecond)

    // Hundredths of a byte per second (as CompletePageActivity passes it) to sold bandwidth, e.g. "20M".
    fun formatBandwidth(centiBytesPerSecond: Long): String {
        val bits = centiBytesPerSecond.coerceAtLeast(0) * 8.0 / 100
        val mega = bits / (1024 * 1024)
        return if (mega >= 1) {
            String.format(Locale.US, "%.0fM", mega)
        } else {
            String.format(Locale.US, "%.0fK", bits / 1024)
        }
    }
}
