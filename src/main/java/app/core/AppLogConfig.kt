package app.core

import com.alvaza.chargebao.LogCallback

// Config for the AppLog stand-in, which reads none of it.
class AppLogConfig(appId: String, channel: String) {
    fun setLogLevel(level: Int) {}

    fun setLogCallback(callback: LogCallback) {}

    fun setDebugMode(debug: Boolean) {}
}
