/*
 * Reports a task as a success flag with a message, plus separate integer status updates.
 */
package app.core

interface TaskResultListener {
    fun onResult(success: Boolean, msg: String)

    fun onStatus(status: Int)
}
