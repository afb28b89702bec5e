/*
 * Base for continuations with restricted suspension. Construction throws IllegalArgumentException
 * when a non-null completion has a context other than EmptyCoroutineContext, and its own context
 * is always EmptyCoroutineContext.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal abstract class RestrictedContinuationImpl(
    completion: Continuation<Any?>?
) : BaseContinuationImpl(completion) {

    init {
        completion?.let { require(it.context === EmptyCoroutineContext) { "Coroutines with restricted suspension must have EmptyCoroutineContext" } }
    }
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
