/*
 * Overlay that floats a +N label upward while fading it out. When the animation ends it hides
 * itself and tells the listener the gold moved from from to to.
 */
package com.alvaza.chargebao.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvaza.wifi.pal.R

class MineAddGoldLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface MineAddGoldListener {
        fun onGoldChanged(from: Int, to: Int)
    }

    private var listener: MineAddGoldListener? = null

    private val addText = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.mine_add_gold_text_color))
        textSize = 20f
    }

    init {
        addView(addText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setMineAddGoldListener(listener: MineAddGoldListener) {
        this.listener = listener
    }

    fun playAddGold(target: View, from: Int, to: Int) {
        // Shows the difference: from 100 to 130 shows +30.
        addText.text = "+${to - from}"
        // Clears the position and opacity left over from a previous run.
        addText.translationY = 0f
        addText.alpha = 1f
        // Rises by the target view's height plus 40 px over 800 ms.
        addText.animate().translationY(-target.height.toFloat() - 40f).alpha(0f).setDuration(800)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The view's animator keeps its listener, so clearing it stops later animate()
                    // calls on addText from rerunning this callback.
                    addText.animate().setListener(null)
                    // Hides the whole layout; playAddGold does not change visibility, so the
                    // layout must be visible when it is called.
                    visibility = View.GONE
                    listener?.onGoldChanged(from, to)
                }
            }).start()
    }
}
