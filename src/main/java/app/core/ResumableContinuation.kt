/*
 * Coroutine whose completion resumes a waiting delegate continuation with the recovered result. It
 * reports itself as scoped. For debug stack walking it points at the delegate and gives no stack
 * element of its own.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Coroutine that hands its result back to [delegate] when it completes.
 */
open class ResumableContinuation<T>(
    context: CoroutineContext,
    @JvmField
    val delegate: Continuation<T>
) : AbstractCoroutine<T>(context, true), CoroutineStackFrame {

    final override val callerFrame: CoroutineStackFrame?
        get() = delegate as CoroutineStackFrame?


    override  fun resumeCancellable(state: Any?) {
        // Goes through the delegate's interceptor, so the resume can be dispatched and cancelled;
        // resumeInternal instead resumes the delegate directly on the current thread.
        delegate.intercepted().resumeCancellableWith(recoverResult(state, delegate))
    }

    override  fun resumeInternal(state: Any?) {
        delegate.resumeWith(recoverResult(state, delegate))
    }

    val job get() = context[Job]

    final override val isScopedCoroutine: Boolean get() = true

    final override fun getStackTraceElement(): StackTraceElement? = null



}
