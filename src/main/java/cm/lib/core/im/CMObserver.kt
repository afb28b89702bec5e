/*
 * Keeps a copy-on-write list of listeners and delivers notifications on the main thread. A notify
 * made on the main looper runs at once, and any other is posted to a main-thread Handler.
 * Listeners added with a LifecycleOwner are removed on ON_DESTROY. Subclasses hold their own state
 * and call notifyListeners when it changes.
 */
package cm.lib.core.im

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.core.HttpClient
import app.core.HttpResult
import app.core.ObserverSource
import java.util.concurrent.CopyOnWriteArrayList

open class CMObserver<L> : ObserverSource<L> {

    interface Callback<L> : ObserverSource.NotifyListener<L>

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Each forEach walks a snapshot, so a listener can remove itself during a notify without
     * breaking the loop.
     */
    val listeners: MutableList<L> = CopyOnWriteArrayList()

    override fun addListener(listener: L) {
        /**
         * Null and duplicate listeners are ignored, so adding the same one twice still gives one
         * callback.
         */
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun addListener(owner: LifecycleOwner, listener: L) {
        val lifecycle = owner.lifecycle
        // A destroyed owner would never send ON_DESTROY, so the listener is not added at all.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        addListener(listener)
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeListener(listener)
                    lifecycle.removeObserver(this)
                }
            }
        })
    }

    override fun removeListener(listener: L) {
        listeners.remove(listener)
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            // A posted block reads the listener list when it runs, not when notify was called.
            mainHandler.post(block)
        }
    }

    fun notifyListeners(block: (L) -> Unit) {
        onMain { listeners.forEach { block(it) } }
    }

    fun notifyListeners(notify: ObserverSource.NotifyListener<L>) {
        onMain { listeners.forEach { notify.onNotify(it) } }
    }

    fun request(url: String, params: Map<String, Any?>, callback: (HttpResult) -> Unit) {
        HttpClient.request(url, params, callback)
    }
}
