/*
 * Holds one process-wide, mutable LocatorService reference that stays null until something assigns
 * it.
 */
package app.core

object ServiceLocator {
    var service: LocatorService? = null
}
