package app.core

/**
 * What the rows of the Wi-Fi list ask their screen.
 */
interface WifiListCallback {
    /** False blocks the optimize and detail buttons. */
    fun isClickable(): Boolean

    /** The header's menu (set-up) button. */
    fun onTopClick()

    /** The header's permission button. */
    fun permissionClick()
}
