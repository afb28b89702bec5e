/*
 * Label of the floating cash button: setVideo shows how many inspire videos remain and sets
 * mHasGetCount, and a null video restores the default title.
 */
package com.alvaza.chargebao.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.alvaza.chargebao.bean.InspireVideo
import com.alvaza.wifi.pal.R

// 领现金 button; mHasGetCount: videos left today (null before the config is known).
class MainFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    var mHasGetCount: Boolean? = null

    init {
        gravity = Gravity.CENTER
        setText(R.string.main_float_title)
    }

    fun setVideo(video: InspireVideo?) {
        if (video == null) {
            mHasGetCount = null
            setText(R.string.main_float_title)
            return
        }
        // Missing counts read as 0 and the result is clamped. Total 5 with 7 done gives 0 left and
        // mHasGetCount false.
        val left = ((video.total_times ?: 0) - (video.done_times ?: 0)).coerceAtLeast(0)
        mHasGetCount = left > 0
        text = context.getString(R.string.main_float_count, left)
    }
}
