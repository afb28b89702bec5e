package app.core

import android.content.Context

/**
 * A set-up screen for the connected Wi-Fi, shown from the Wi-Fi tab's menu button.
 */
interface WifiDialog {
    fun show(context: Context?)
}
