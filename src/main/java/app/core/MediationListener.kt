/*
 * Hears when an ad is loaded, shown and closed, each with its mediation config.
 */
package app.core

typealias AdListener = MediationListener

interface MediationListener {
    fun onAdLoaded(config: IMediationConfig, ad: Any?)
    fun onAdShow(config: IMediationConfig, ad: Any?)
    fun onAdClosed(config: IMediationConfig, ad: Any?)
}
