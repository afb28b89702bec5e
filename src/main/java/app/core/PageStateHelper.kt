/*
 * Each fragment gets one helper, kept in a weak map. The helper inflates a cover into a container
 * and switches its loading and error parts by state. Any state other than data shows the cover.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alvaza.wifi.pal.R
import java.util.WeakHashMap

// Loading/error cover over a page; an error stays until retry (a WebView still reports the page finished).
class PageStateHelper {

    enum class State { STATE_LOADING, STATE_DATA, STATE_ERROR }

    var state = State.STATE_DATA
        private set
    private var stateView: View? = null

    fun bind(container: ViewGroup, onRetry: () -> Unit) {
        // Binding again first removes the old cover from its parent, so a container holds only one
        // cover.
        stateView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_page_state, container, false)
        view.findViewById<View>(R.id.tv_page_retry)!!.setOnClickListener {
            // Retry moves to loading first, because only leaving the error state lets a later data
            // state through.
            setState(State.STATE_LOADING)
            onRetry()
        }
        container.addView(view)
        stateView = view
        show()
    }

    fun setState(newState: State) {
        // Example: an error followed by a finished page keeps the error cover; an error, then a
        // retry (loading), then a finished page shows the data.
        if (state == State.STATE_ERROR && newState == State.STATE_DATA) return
        state = newState
        show()
    }

    private fun show() {
        // Before bind there is no view. The state still changes and is shown when bind runs.
        val view = stateView ?: return
        view.visibility = if (state == State.STATE_DATA) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.ll_page_loading)!!.visibility = if (state == State.STATE_LOADING) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.ll_page_error)!!.visibility = if (state == State.STATE_ERROR) View.VISIBLE else View.GONE
    }
}

/**
 * Weak keys let a helper go once its fragment is collected; every access locks the map.
 */
private val pageStateHelpers = WeakHashMap<Fragment, PageStateHelper>()

fun Fragment.getPageStateHelper(): PageStateHelper =
    synchronized(pageStateHelpers) { pageStateHelpers.getOrPut(this) { PageStateHelper() } }
