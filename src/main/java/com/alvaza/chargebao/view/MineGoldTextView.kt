/*
 * Text view that counts its number from one value to another over 800 ms.
 */
package com.alvaza.chargebao.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MineGoldTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var animator: ValueAnimator? = null

    fun animateNumber(from: Int, to: Int) {
        // Cancelling the previous animator stops its updates, so two counts never write over each
        // other.
        animator?.cancel()
        animator = ValueAnimator.ofInt(from, to).apply {
            duration = 800
            addUpdateListener { text = (it.animatedValue as Int).toString() }
            start()
        }
    }
}
