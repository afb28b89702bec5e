/*
 * Draws a full-size white overlay over a content area, showing a spinner while loading or a
 * tappable retry text on error, and hides itself in the data state. attach moves the overlay into
 * a parent and stores the retry action. Tapping the error text switches to loading before that
 * action runs, so the spinner shows during the retry.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class State { STATE_LOADING, STATE_ERROR, STATE_DATA }

    private var retry: () -> Unit = {}

    private val loadingView = ProgressBar(context)
    private val errorView = TextView(context).apply {
        text = "网络异常，点击重试"
        setTextColor(Color.DKGRAY)
        gravity = Gravity.CENTER
        setOnClickListener {
            setState(State.STATE_LOADING)
            retry()
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        // As a clickable view, the overlay consumes taps, so they do not reach views underneath.
        isClickable = true
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Starts hidden until a caller asks for loading or error.
        setState(State.STATE_DATA)
    }

    fun attach(parent: ViewGroup, onRetry: () -> Unit) {
        retry = onRetry
        (this.parent as? ViewGroup)?.removeView(this)
        parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setState(state: State) {
        // STATE_DATA hides the whole overlay; each of the other states shows it with exactly one
        // child visible.
        visibility = if (state == State.STATE_DATA) GONE else VISIBLE
        loadingView.visibility = if (state == State.STATE_LOADING) VISIBLE else GONE
        errorView.visibility = if (state == State.STATE_ERROR) VISIBLE else GONE
    }
}
