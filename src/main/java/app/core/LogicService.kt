/*
 * Lets a caller switch the logic service on or off.
 */
package app.core

interface LogicService {
    fun setEnabled(enabled: Boolean)
}
