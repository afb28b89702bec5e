package app.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The background threads behind TaskRunner, CMThreadPool and LibManager.
 */
internal object BackgroundPool {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}

/**
 * A unit of work for TaskRunner; onRun runs on a background thread.
 */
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
 * Runs block in a new coroutine on the main thread.
 */
fun <T> launchOnMain(block: suspend CoroutineScope.() -> T): Job =
    GlobalScope.launch(Dispatchers.Main) { block() }

/**
 * The main dispatcher.
 */
object y34 {
    @JvmStatic
    fun b(): CoroutineDispatcher = Dispatchers.Main
}
