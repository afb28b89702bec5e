@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
package app.core

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory

// when set, a missing main dispatcher is replaced by a stand-in instead of failing at once
internal val supportMissing = true

/**
 * Because supportMissing is true, this returns a MissingMainDispatcher carrying the cause and hint
 * instead of throwing.
 */
internal fun createMissingDispatcher(cause: Throwable? = null, hintOnError: String? = null): MissingMainDispatcher {
    if (supportMissing) return MissingMainDispatcher(cause, hintOnError)
    if (cause != null) throw cause
    missingMainDispatcher()
}

/**
 * Always throws IllegalStateException, hence the Nothing return type.
 */
internal fun missingMainDispatcher(): Nothing =
    error("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, " +
        "e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'")

internal fun MainDispatcherFactory.tryCreateDispatcher(allFactories: List<MainDispatcherFactory>): MainCoroutineDispatcher =
    try {
        createDispatcher(allFactories)
    } catch (cause: Throwable) {
        createMissingDispatcher(cause, hintOnError())
    }
