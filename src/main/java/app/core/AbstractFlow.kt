/*
 * Wraps each collector in a SafeCollector bound to the caller's coroutine context and passes it to
 * collectImpl. The intercepted state is released in a finally block, so this happens even when
 * collection fails.
 */
package app.core

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal abstract class AbstractFlow<T> : Flow<T> {
    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectImpl(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
    public abstract suspend fun collectImpl(collector: FlowCollector<T>)
}
