/*
 * Animates a "." / ".." / "..." cycle in a text view using a shared CountdownTimer that ticks
 * every 500 ms. The animation starts when the view is attached to a window and the timer stops
 * when it is detached.
 */
package cm.wifi.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.core.CMLibFactory
import app.core.CountdownTimer
import app.core.TickCallback

class SpotTextView(context: Context?, attributeSet: AttributeSet?) :
    AppCompatTextView(context!!, attributeSet) {

    private var tick = 0L

    private val timer: CountdownTimer = CMLibFactory.getInstance()
        .get(CountdownTimer::class.java)


    fun startDotsAnimation() {
        timer.let {
            // Stops the timer before rescheduling. tick is not reset, so the cycle continues from
            // where it stopped.
            it.stop()
            text = "..."
        }

        timer.schedule(0, 500, object : TickCallback {
            override fun onTick(index: Long) {
                // tick counts 1, 2, 3 and then returns to 0, so one full cycle takes 1.5 seconds.
                when (++tick) {
                    1L -> text = "."
                    2L -> text = ".."
                    3L -> {
                        text = "..."
                        tick = 0
                    }
                }
            }

        })

    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startDotsAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.stop()
    }

}
