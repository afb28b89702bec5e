@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Resumes with [result] through the continuation's dispatcher; kotlinx's dispatched continuations
 * drop the resume when their job was cancelled first.
 */
fun <T> Continuation<T>.resumeCancellably(result: Result<T>) = resumeCancellableWith(result)

/** A continuation that resumes [continuation] on [dispatcher] when it needs a dispatch. */
class DispatchedContinuation<in T>(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val continuation: Continuation<T>
) : Continuation<T> {

    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<T>) {
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        } else {
            continuation.resumeWith(result)
        }
    }

    override fun toString() = "DispatchedContinuation[$dispatcher, ${safeToString(continuation)}]"
}

/**
 * A compiled suspend body: each resume runs [invokeSuspend]; its value, or what it threw, goes on
 * to [completion] unless it suspended again.
 */
internal abstract class BaseContinuationImpl(
    val completion: Continuation<Any?>?
) : Continuation<Any?> {

    final override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result)
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }

    protected abstract fun invokeSuspend(result: Result<Any?>): Any?
}

/**
 * A coroutine over [parentContext]. Its own resume hands the result on at once through
 * [resumeInternal]; [resumeCancellable] is the dispatched way, for results that arrive from
 * elsewhere.
 */
abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    active: Boolean
) : Continuation<T> {

    final override val context: CoroutineContext = parentContext

    /** Starts as given; false once a result arrived. */
    var isActive: Boolean = active
        private set

    /** A scoped coroutine hands its result back to the caller's continuation. */
    open val isScopedCoroutine: Boolean
        get() = false

    final override fun resumeWith(result: Result<T>) {
        isActive = false
        resumeInternal(result.toState())
    }

    open fun resumeCancellable(state: Any?) {
    }

    open fun resumeInternal(state: Any?) {
    }
}

/** A failure kept as a coroutine's state. */
internal class CompletedExceptionally(@JvmField val cause: Throwable) {
    override fun toString() = "CompletedExceptionally[$cause]"
}

internal fun <T> Result<T>.toState(): Any? = fold({ it }, { CompletedExceptionally(it) })

/** The state as the result that [uCont] is resumed with. */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun <T> recoverResult(state: Any?, uCont: Continuation<T>): Result<T> =
    if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T)
