/*
 * Lets startup code set a delay, given as a Long.
 */
package app.core

interface StartupConfig {
    fun setDelay(delay: Long)
}
