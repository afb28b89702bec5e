/*
 * Base class for scene callbacks with do-nothing defaults. By default each item passes checkItem,
 * and the config and timing getters return null. Subclasses override only the hooks they need.
 */
package com.alvaza.chargebao

import app.core.AlertInfoBean
import app.core.BannerConfig
import app.core.InterstitialConfig
import app.core.SceneItem

abstract class SceneListener {

    open fun checkItem(scene: String, item: String?, index: Int, sceneItem: SceneItem): Boolean = true

    open fun onSceneReady() {}

    open fun getBannerConfig(scene: String): BannerConfig? = null

    open fun getInterstitialConfig(scene: String): InterstitialConfig? = null

    open fun getDelayTime(): Long? = null

    open fun getIntervalTime(): Long? = null

    open fun onAlertShow(alertInfoBean: AlertInfoBean) {}

    open fun onAlertClose(alertInfoBean: AlertInfoBean) {}

    open fun onSceneEnd() {}
}
