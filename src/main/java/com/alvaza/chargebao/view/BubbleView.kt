/*
 * Coin bubble label: setData picks the text and background by type, startAnim floats the bubble up
 * and back once, and cancelAnim returns it to rest.
 */
package com.alvaza.chargebao.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.alvaza.wifi.pal.R

class BubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var floatAnim: ObjectAnimator? = null

    fun setData(type: Int, coin: Int) {
        // Type 2 hides the amount behind ? on the big background; any other type shows the coin
        // count.
        text = if (type == 2) "?" else coin.toString()
        setBackgroundResource(if (type == 2) R.drawable.bg_bubble_big else R.drawable.bg_bubble)
    }

    fun startAnim() {
        // Cancels any running float first, so two animators never fight over translationY.
        cancelAnim()
        // A single 2000 ms cycle that moves 12 px up and back down; no repeat is set.
        floatAnim = ObjectAnimator.ofFloat(this, "translationY", 0f, -12f, 0f).apply {
            duration = 2000
            start()
        }
    }

    fun cancelAnim() {
        floatAnim?.cancel()
        floatAnim = null
        // Resets the offset so a cancelled float does not leave the bubble raised.
        translationY = 0f
    }

    fun onClick(block: (View) -> Unit) {
        setOnClickListener { block(it) }
    }
}
