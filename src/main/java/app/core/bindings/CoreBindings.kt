/*
 * Registers the shared runtime helpers with FactoryRegistry: the timer, task runner, thread pool
 * and library manager, plus a dialog helper served by AlertMgrImpl from the com.alvaza.chargebao
 * package.
 */
package app.core.bindings

import app.core.CMThreadPool
import app.core.CountdownTimer
import app.core.DialogHelper
import app.core.FactoryRegistry
import app.core.LibManager
import app.core.TaskRunner
import com.alvaza.chargebao.core.alert.AlertMgrImpl

internal fun bindCore() {
    // A new timer on each call: callers stop and replace their own.
    FactoryRegistry.bindNew(CountdownTimer::class.java) { CountdownTimer() }
    FactoryRegistry.bind(TaskRunner::class.java) { TaskRunner() }
    FactoryRegistry.bind(CMThreadPool::class.java) { CMThreadPool() }
    FactoryRegistry.bind(LibManager::class.java) { LibManager() }
    FactoryRegistry.bind(DialogHelper::class.java) { AlertMgrImpl() }
}
