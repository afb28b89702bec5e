package app.core

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector AbstractFlow hands to its body: each value goes on to [collector] once the
 * collecting coroutine is found still active and on the dispatcher collect was called on.
 */
internal class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val context = coroutineContext
        ensureActive(context)
        check(context[ContinuationInterceptor] === collectContext[ContinuationInterceptor]) {
            "Flow invariant is violated: emission from another dispatcher, use flowOn instead"
        }
        collector.emit(value)
    }

    /** Nothing is kept between emissions, so there is nothing to release. */
    fun releaseIntercepted() {
    }
}

/** The flow that flow { } builds: block runs anew on each collect. */
internal class BlockFlow<T>(private val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>() {
    override suspend fun collectImpl(collector: FlowCollector<T>) = collector.block()
}
