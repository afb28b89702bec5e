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

/**
 * Kept apart from ViewExt.kt: its setter's JVM name is setVisible(View, boolean).
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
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

    /**
     * Keeps config on the view as its tag.
     */
    @JvmStatic
    fun bindConfig(view: View?, config: Any?) {
        view?.tag = config
    }
}
