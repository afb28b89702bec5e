package com.alvaza.chargebao.main.webview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

// Title bar of the web pages: back arrow (shown once it has a click) and title.
class WebToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val backView = TextView(context)
    private val titleView = TextView(context)

    val title: CharSequence?
        get() = titleView.text

    init {
        gravity = Gravity.CENTER_VERTICAL
        backView.text = "‹"
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        backView.setPadding(24, 0, 24, 0)
        backView.visibility = View.GONE
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.setPadding(24, 0, 24, 0)
        titleView.maxLines = 1
        addView(backView)
        addView(titleView)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitleSize(size: Float) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setOnBackClickListener(listener: OnClickListener) {
        backView.visibility = View.VISIBLE
        backView.setOnClickListener(listener)
    }
}
