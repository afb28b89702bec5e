/*
 * Kotlin extensions that set a View's visibility. The Boolean forms map false to GONE, not
 * INVISIBLE, so the hidden view gives up its space.
 */
package app.core

import android.view.View

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setShown(shown: Boolean) {
    visibility = if (shown) View.VISIBLE else View.GONE
}

fun CharSequence?.hasText(): Boolean = !this.isNullOrBlank()
