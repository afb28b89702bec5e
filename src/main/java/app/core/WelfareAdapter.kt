/*
 * Names TaskListAdapter as WelfareAdapter; WelfareItemAnimator turns change animations off.
 */
package app.core

import androidx.recyclerview.widget.DefaultItemAnimator

typealias WelfareAdapter = TaskListAdapter

class WelfareItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
