/*
 * Returns a view to full opacity, unit scale, zero translation and rotation, and resets its
 * animator's interpolator and delay.
 */
package app.core

import android.view.View

object ViewResetHelper {

    /**
     * 恢复视图的变换属性与动画设置
     */
    fun resetViewTransform(v: View) {

        v.alpha = 1f
        v.scaleY = 1f
        v.scaleX = 1f
        v.translationY = 0f
        v.translationX = 0f
        v.rotation = 0f
        v.rotationY = 0f
        v.rotationX = 0f

        // The pivot comes from the measured size, so an unmeasured view gets pivot 0,0.
        v.pivotY = v.measuredHeight / 2f
        v.pivotX = v.measuredWidth / 2f
        v.animate()
            .setInterpolator(null)
            .setStartDelay(0)
    }
}
