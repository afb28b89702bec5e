/*
 * Adds alerts for a lifecycle owner under an id, restarts a timer and clears; addDialog and
 * showAlert just call addAlert, resume and onPageResume just call restartTimer.
 */
package app.core

import androidx.lifecycle.LifecycleOwner

interface DialogHelper {
    fun addAlert(lifecycleOwner: LifecycleOwner, id: Int, block: () -> Unit)

    fun restartTimer()

    fun clear()

    fun addDialog(lifecycleOwner: LifecycleOwner, id: Int, block: () -> Unit) = addAlert(lifecycleOwner, id, block)

    fun showAlert(lifecycleOwner: LifecycleOwner, id: Int, block: () -> Unit) = addAlert(lifecycleOwner, id, block)

    fun resume() = restartTimer()

    fun onPageResume() = restartTimer()
}
