/*
 * Runs a TickListener on the main looper, first after delay and then every period. start posts one
 * self-reposting Runnable and counts ticks from 0, and stop removes it. Only the Runnable held in
 * runnable may tick, so each new start ends the series before it.
 */
package app.core

import android.os.Handler
import android.os.Looper

fun interface TickListener {
    fun onTick(index: Long)
}

typealias TickCallback = TickListener

// Ticks on the main thread after delay, then every period; period <= 0 ticks once.
class CountdownTimer {

    private val handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null

    fun start(delay: Long, period: Long, tick: TickListener) {
        stop()
        var index = 0L
        val task = object : Runnable {
            override fun run() {
                // A run posted by an earlier start, or left over after stop, finds another
                // runnable or none and does nothing.
                if (runnable !== this) return
                if (period > 0) {
                    // The next tick is queued before this one is delivered, so a stop() or start()
                    // called from onTick removes it; index is read and then raised, so ticks
                    // number 0, 1, 2 and onwards.
                    handler.postDelayed(this, period)
                } else {
                    runnable = null
                }
                tick.onTick(index++)
            }
        }
        runnable = task
        handler.postDelayed(task, if (delay < 0) 0 else delay)
    }

    fun schedule(delay: Long, period: Long, tick: TickListener) = start(delay, period, tick)

    fun stop() {
        runnable?.let { handler.removeCallbacks(it) }
        runnable = null
    }
}
