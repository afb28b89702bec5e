package app.core

// Stand-in: the game SDK has no process of its own to start.
class ProcessStarter {
    fun startProcess() {}
}
