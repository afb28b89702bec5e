package app.core

import kotlinx.coroutines.Job

/**
 * A completion handler bound to [job]; being a (Throwable?) -> Unit it goes straight to
 * job.invokeOnCompletion.
 */
abstract class JobNode<out J : Job>(@JvmField val job: J) : (Throwable?) -> Unit {
    abstract override fun invoke(cause: Throwable?)
}

/** Adds an exception to the suppressed ones of another; subclasses say how. */
abstract class BaseThrowableSuppressor {
    abstract fun suppressTo(cause: Throwable, exception: Throwable)
}
