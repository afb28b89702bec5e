/*
 * Locale.US keeps the decimal mark a dot on every device.
 */
package app.core

import java.util.Locale

// 10000 coins are 1 元: 12345 -> "1.23".
object MoneyFormatter {
    @JvmStatic
    fun format(coin: Long): String = String.format(Locale.US, "%.2f", coin / 10000.0)
}
