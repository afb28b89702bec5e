package com.alvaza.chargebao

interface LogCallback {
    fun onLog(s: String?, throwable: Throwable?)
}
