/*
 * Receives a log message and an optional throwable; either may be null.
 */
package com.alvaza.chargebao

interface LogCallback {
    fun onLog(message: String?, throwable: Throwable?)
}
