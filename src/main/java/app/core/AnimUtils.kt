/*
 * Stops a Lottie view's animation and drops all its listeners; null is ignored.
 */
package app.core

import com.airbnb.lottie.LottieAnimationView

object AnimUtils {
    fun release(view: LottieAnimationView?) {
        view ?: return
        view.cancelAnimation()
        view.removeAllAnimatorListeners()
        view.removeAllUpdateListeners()
    }
}
