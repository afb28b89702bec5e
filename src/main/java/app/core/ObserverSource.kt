/*
 * Contracts for adding listeners, with or without a lifecycle owner, and for removing them, plus
 * single-method callback shapes.
 */
package app.core

import androidx.lifecycle.LifecycleOwner

interface ListenerHolder<L> {
    fun addListener(listener: L)

    fun addListener(owner: LifecycleOwner, listener: L)

    fun removeListener(listener: L)
}

interface ObserverSource<L> : ListenerHolder<L> {

    interface NotifyListener<L> {
        fun onNotify(item: L)
    }
}

interface ViewBase

object Callbacks {
    interface Callback<T> {
        fun onCallback(t: T)
    }
}
