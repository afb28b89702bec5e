/*
 * Job node that passes each completion cause to the given handler and prints its class name and
 * identity hash.
 */
package app.core

import kotlinx.coroutines.Job

public class InvokeOnCompletion(
    job: Job,
    private val handler: (Throwable?) -> Unit
) : JobNode<Job>(job) {
    override fun invoke(cause: Throwable?) = handler.invoke(cause)
    override fun toString() = "InvokeOnCompletion[${getSimpleClassName()}@${identityHex(this)}]"
}
