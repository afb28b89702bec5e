/*
 * Declares what a continuation offers beyond plain resumption: resume attempts that return a
 * result, a token-based completion step, a cancellation handler and dispatcher-specific
 * resumption.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher

public interface CancellableContinuation<in T> : Continuation<T> {

    public fun tryResume(value: T, idempotent: Any? = null): Any?
    public fun tryResumeWithException(exception: Throwable): Any?
    public fun invokeOnCancellation(handler: (Throwable)->Unit)
    public fun completeResume(token: Any)
    public fun resumeUndispatched(dispatcher: CoroutineDispatcher, value: T)
}
