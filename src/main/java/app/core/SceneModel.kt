/*
 * Stores each scene's time in private "scene_time" preferences keyed by scene name, and gives a
 * fixed news channel name.
 */
package app.core

import android.content.Context

interface SceneModel {
    fun setSceneTime(scene: String, time: Long)
}

interface SceneConfig {
    val newsChannel: String
}

class SceneModelImpl : SceneModel {
    private val prefs by lazy {
        MyFactory.getContext().getSharedPreferences("scene_time", Context.MODE_PRIVATE)
    }

    override fun setSceneTime(scene: String, time: Long) {
        prefs.edit().putLong(scene, time).apply()
    }
}

class SceneConfigImpl : SceneConfig {
    override val newsChannel: String = "推荐"
}
