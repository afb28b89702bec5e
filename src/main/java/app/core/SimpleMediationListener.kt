/*
 * Ad callbacks that do nothing, so a subclass overrides only the events it needs; it also goes by
 * two alias names.
 */
package app.core

typealias AdCallbackAdapter = SimpleMediationListener
typealias SimpleAdListener = SimpleMediationListener

open class SimpleMediationListener : MediationListener {
    override fun onAdLoaded(config: IMediationConfig, ad: Any?) {}
    override fun onAdShow(config: IMediationConfig, ad: Any?) {}
    override fun onAdClosed(config: IMediationConfig, ad: Any?) {}
}
