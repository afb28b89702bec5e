/*
 * Queues blocks by int id, each tied to a LifecycleOwner, and runs them one at a time from a
 * countdown timer. addAlert records the block and owner in two maps keyed by the same id, watches
 * for destroy, and restarts the timer. On each tick the highest id is taken and runs only if its
 * owner is resumed. clear empties both maps and stops the timer.
 */
package com.alvaza.chargebao.core.alert

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.core.CountdownTimer
import app.core.DialogHelper
import app.core.LibFactory
import app.core.TickListener

class AlertMgrImpl : DialogHelper {

    /**
     * Adding with an id already present replaces both its block and its owner.
     */
    var blocks: MutableMap<Int, () -> Unit> = mutableMapOf()
        private set

    private val owners: MutableMap<Int, LifecycleOwner> = mutableMapOf()

    private var timer: CountdownTimer = LibFactory.getInstance().create(CountdownTimer::class.java)


    override fun addAlert(lifecycleOwner: LifecycleOwner, id: Int, block: () -> Unit) {
        blocks[id] = block
        owners[id] = lifecycleOwner
        val lifecycle = lifecycleOwner.lifecycle
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Dropping entries on destroy keeps a destroyed owner's block from ever running;
                // an entry that another owner put in its place stays.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    blocks.remove(id, block)
                    owners.remove(id, lifecycleOwner)
                    lifecycle.removeObserver(this)
                }
            }
        })
        restartTimer()
    }

    override fun restartTimer() {
        // With nothing queued, the timer is left as it is.
        if (blocks.isEmpty()) {
            return
        }
        // The old timer is stopped first so that its listener does not keep running alongside the
        // new one.
        timer.stop()
        timer = LibFactory.getInstance().create(CountdownTimer::class.java)
        timer.start(1000, 0, object : TickListener {
            override fun onTick(index: Long) {
                // Pick the entry with the highest id; the first one wins on ties
                val entry = blocks.entries.run {
                    if (iterator().hasNext()) {
                        iterator().run {
                            var highest: Map.Entry<Int, () -> Unit> = next()
                            if (hasNext()) {
                                while (hasNext()) {
                                    val next = next()
                                    if (highest.key < next.key) {
                                        highest = next
                                    }
                                }
                                highest
                            } else {
                                highest
                            }
                        }
                    } else {
                        null
                    }
                }
                // If the maps are empty, currentId is null, both lookups give null, and the tick
                // does nothing.
                val currentId = entry?.key
                val lifecycleOwner = owners[currentId]
                val block = blocks[currentId]
                // Only the top id is tried. With id 3 paused and id 1 resumed, nothing runs; id 1
                // waits until 3 runs or its owner is destroyed.
                if (lifecycleOwner?.lifecycle?.currentState === Lifecycle.State.RESUMED) {
                    // The entry is removed before the block runs, so if the block adds the same id
                    // again, that new entry stays queued.
                    owners.remove(currentId)
                    blocks.remove(currentId)
                    block?.invoke()
                }
            }
        })
    }

    /**
     * The stopped timer is kept; the next addAlert replaces it through restartTimer.
     */
    override fun clear() {
        blocks.clear()
        timer.stop()
        owners.clear()
    }
}
