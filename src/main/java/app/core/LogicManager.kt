package app.core

// The update check; an optional update is offered at most once a day.
interface LogicManager : ListenerHolder<UpdateListener> {
    fun checkUpdate(from: Int)

    fun isUpdateEnabled(): Boolean

    fun markUpdateShown()
}
