package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.Runnable

/**
 * Stands in for a main dispatcher that could not be made: any use fails, with [cause] and
 * [errorHint] when they are known.
 */
internal class MissingMainDispatcher(
    val cause: Throwable?,
    val errorHint: String? = null
) : MainCoroutineDispatcher() {

    override val immediate: MainCoroutineDispatcher
        get() = this

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = missing()

    override fun dispatch(context: CoroutineContext, block: Runnable) = missing()

    private fun missing(): Nothing {
        if (cause == null) missingMainDispatcher()
        val hint = errorHint?.let { ". $it" } ?: ""
        throw IllegalStateException("Module with the Main dispatcher had failed to initialize$hint", cause)
    }

    override fun toString() = "Dispatchers.Main[missing" + (cause?.let { ", cause=$it" } ?: "") + "]"
}
