package app.core

// refresh drops what was applied; getConfigJson gives the applied JSON back.
interface ICloudConfig {
    fun refresh()

    fun applyJson(json: String)

    fun getConfigJson(): String
}
