package app.core

// Maps a scene tag to its course index: 0 clean, 1 boost, 2 cool, 3 battery.
fun codeForScene(scene: String): Int {
    // Unknown tags fall back to 0, the same index as the clean scenes.
    return when (scene) {
        "page_uninstall", "page_install", "page_clean", "pull_uninstall", "pull_install", "pull_clean" -> {
            0
        }

        "page_boost", "pull_boost" -> {
            1
        }

        "page_cool", "pull_cool" -> {
            2
        }

        "page_battery", "page_charge", "pull_battery" -> {
            3
        }

        else -> {
            0
        }
    }
}
