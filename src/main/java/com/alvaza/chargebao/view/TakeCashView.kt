/*
 * Text view that shows a cash string growing from 30% scale to full size over the given duration.
 */
package com.alvaza.chargebao.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TakeCashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun showCash(cash: String, duration: Long) {
        text = cash
        scaleX = 0.3f
        scaleY = 0.3f
        animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
    }
}
