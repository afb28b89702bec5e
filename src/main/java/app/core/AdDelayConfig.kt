/*
 * Ad delay setting whose getDelay returns zero in every case.
 */
package app.core

object AdDelayConfig {
    fun getDelay(): Long = 0L
}
