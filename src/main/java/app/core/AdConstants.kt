/*
 * Fixed ad settings: zero main delay and no impression extras.
 */
package app.core

object AdConstants {
    fun getMainDelay(): Long = 0L

    fun impressionExtra(): Map<String, String> = emptyMap()
}
