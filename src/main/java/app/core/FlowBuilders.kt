/*
 * Builds a Flow by handing the collector block to BlockFlow.
 */
package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun <T> flow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> = BlockFlow(block)
