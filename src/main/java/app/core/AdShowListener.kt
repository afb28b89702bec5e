/*
 * Callback taking the ad key and scene of a shown ad.
 */
package app.core

interface AdShowListener {
    fun onShowAd(adKey: String, showScene: String)
}
