/*
 * Null-tolerant visibility setters, where a null view is ignored. ViewUtils repeats them as
 * @JvmStatic methods so Java can call them statically, and bindConfig replaces the view's tag with
 * config.
 */
package app.core

import android.view.View

fun setVisible(view: View?) {
    view?.visibility = View.VISIBLE
}

fun setGone(view: View?) {
    view?.visibility = View.GONE
}

fun setInvisible(view: View?) {
    view?.visibility = View.INVISIBLE
}

object ViewUtils {
    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun bindConfig(view: View?, config: Any?) {
        view?.tag = config
    }
}
