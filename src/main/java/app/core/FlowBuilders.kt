package app.core

/**
 * Only wraps block. Nothing in this function runs it.
 */
fun <T> flow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> = BlockFlow(block)
