/*
 * Runs work off the main thread through one shared pool, and runs coroutine blocks on the main
 * dispatcher.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * TaskRunner, CMThreadPool and LibManager all use this pool: it starts a thread when none is idle,
 * reuses idle ones and sets no upper bound.
 */
internal object BackgroundPool {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}

abstract class TaskCallback : Runnable {
    abstract fun onRun()

    override fun run() {
        onRun()
    }
}

class TaskRunner {
    fun execute(task: TaskCallback) {
        BackgroundPool.executor.execute(task)
    }
}

class CMThreadPool {
    fun execute(task: Runnable) {
        BackgroundPool.executor.execute(task)
    }
}

class LibManager {
    fun execute(task: Runnable) {
        BackgroundPool.executor.execute(task)
    }
}

/**
 * GlobalScope ties the coroutine to no lifecycle; the returned Job is the only handle to cancel
 * it, and the block's result is dropped.
 */
fun <T> launchOnMain(block: suspend CoroutineScope.() -> T): Job =
    GlobalScope.launch(Dispatchers.Main) { block() }
