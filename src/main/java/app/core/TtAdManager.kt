package app.core

// Stand-in for the mediation config's network IDs.
class TtAdManager {
    fun getAppId(platform: String): String = if (platform == "tt") "YOUR_TT_APP_ID" else ""
}
