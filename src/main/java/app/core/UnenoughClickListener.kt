/*
 * Click handler that records the clicked view and logs an "unenough" withdraw event.
 */
package app.core

import android.view.View

internal object UnenoughClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ClickTracker.trackClick(view)
        WithdrawStat.log("unenough")
    }
}
