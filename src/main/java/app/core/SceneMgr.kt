/*
 * Holds the allowed scenes, a toast text and a listener for scene handling. The implementation
 * copies the scene array, so later changes to the caller's array do not reach it. Setting a
 * listener notifies it at once.
 */
package app.core

import com.alvaza.chargebao.SceneListener

interface SceneMgr {
    fun setAllowedScenes(scenes: IntArray)

    fun setToastText(text: String)

    fun setListener(listener: SceneListener)
}

class SceneItem

class BannerConfig

class InterstitialConfig

class AlertInfoBean

class SceneMgrImpl : SceneMgr {
    private var allowedScenes = IntArray(0)
    private var toastText = ""
    private var listener: SceneListener? = null

    override fun setAllowedScenes(scenes: IntArray) {
        allowedScenes = scenes.copyOf()
    }

    override fun setToastText(text: String) {
        toastText = text
    }

    // Ready once it has a listener.
    override fun setListener(listener: SceneListener) {
        this.listener = listener
        listener.onSceneReady()
    }
}
