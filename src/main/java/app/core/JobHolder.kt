/*
 * Declares a holder that reports whether it is active and exposes a disposable handle.
 */
package app.core

import kotlinx.coroutines.DisposableHandle

interface JobHolder {
    fun isActive(): Boolean

    fun getHandle(): DisposableHandle
}
