package app.core

import android.content.Intent

// True for an intent that only asks for a config refresh.
interface LogicModel {
    fun dispatchIntent(intent: Intent?): Boolean
}
