/*
 * Start a continuation, or a suspend block with a receiver, on its interceptor. If starting
 * throws, the exception goes into a completion continuation instead of to the caller.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException

fun startContinuationSafely(completion: Continuation<Unit>, fatalCompletion: Continuation<*>) {
    try {
        completion.intercepted().resumeCancellably(Result.success(Unit))
    } catch (e: Throwable) {
        // The failure goes to fatalCompletion, which can be a different continuation from the one
        // being started.
        fatalCompletion.resumeWithException(e)
    }
}

fun <R, T> startCoroutineSafely(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    try {
        block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellably(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}
