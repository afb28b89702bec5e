package app.core

// The app's switches, from the cloud config JSON.
interface ConfigManager {
    val isSimpleMode: Boolean
    val isFloatHidden: Boolean
    val isBaiduNewsEnabled: Boolean
    val newsTag: String

    fun hasScrapingCard(): Boolean

    fun hasBigWheel(): Boolean

    fun isGameEnabled(): Boolean

    fun isDailyWithdrawEnabled(): Boolean

    fun isTaskEnabled(): Boolean

    fun shouldRemoveBattery(): Boolean
}
