/*
 * Throws the job's cancellation exception when the context holds an inactive job; a context
 * without a job passes.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

fun ensureActive(coroutineContext: CoroutineContext) {
    val job = coroutineContext[Job]
    if (job != null && !job.isActive) {
        throw job.getCancellationException()
    }
}
