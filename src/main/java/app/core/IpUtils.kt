/*
 * Formats a number with no decimals, rounding half up, in US digits: 3.5 gives "4" and 2.4 gives
 * "2".
 */
package app.core

import java.util.Locale

object IpUtils {
    fun format(value: Double): String = String.format(Locale.US, "%.0f", value)
}
