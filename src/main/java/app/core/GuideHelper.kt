/*
 * Reports the setting guide's result to its listeners and keeps a plain showing flag.
 */
package app.core

import java.util.concurrent.CopyOnWriteArrayList

interface GuideCallback {
    fun onGuideResult(isSuccessful: Boolean)
}

// Where the setting guide's result is reported.
interface GuideEventSource {
    fun addListener(listener: GuideCallback)

    fun notifyResult(isSuccessful: Boolean)
}

class GuideEventSourceImpl : GuideEventSource {
    private val listeners = CopyOnWriteArrayList<GuideCallback>()

    override fun addListener(listener: GuideCallback) {
        // A listener added twice is kept, and told, once.
        listeners.addIfAbsent(listener)
    }

    override fun notifyResult(isSuccessful: Boolean) {
        // Iterates a snapshot, so a listener added while results are sent waits for the next
        // result.
        listeners.forEach { it.onGuideResult(isSuccessful) }
    }
}

object GuideHelper {
    /**
     * A plain field with no lock, set by callers and cleared by dismiss.
     */
    var isShowing = false

    fun dismiss() {
        isShowing = false
    }
}
