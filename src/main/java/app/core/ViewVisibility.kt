package app.core

import android.view.View

/**
 * 设置 View 为 VISIBLE 状态
 */
fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * 设置 View 为 INVISIBLE 状态
 */
fun View.invisible() {
    // The view keeps its layout space, unlike gone().
    this.visibility = View.INVISIBLE
}

/**
 * 设置 View 为 GONE 状态
 */
fun View.gone() {
    this.visibility = View.GONE
}
