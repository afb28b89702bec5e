package app.core

import androidx.lifecycle.LifecycleOwner

/**
 * Something listeners can be added to; with a LifecycleOwner the listener is dropped when the
 * owner is destroyed.
 */
interface ListenerHolder<L> {
    fun addListener(listener: L)

    fun addListener(owner: LifecycleOwner, listener: L)

    fun removeListener(listener: L)
}

/**
 * A listener list that hands each listener a call.
 */
interface ObserverSource<L> : ListenerHolder<L> {

    interface NotifyListener<L> {
        fun onNotify(item: L)
    }
}

/**
 * Marks a view-side contract.
 */
interface ViewBase

object Callbacks {
    interface Callback<T> {
        fun onCallback(t: T)
    }
}
