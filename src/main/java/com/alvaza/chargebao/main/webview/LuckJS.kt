/*
 * Process-wide bridge exposed to page JavaScript. Hosts register under an id, and each JS call is
 * forwarded to one chosen host. The host map is only read or written under its own lock, because
 * @JavascriptInterface methods run on the WebView's bridge thread, not the main thread.
 */
package com.alvaza.chargebao.main.webview

import android.webkit.JavascriptInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.core.AdManager
import app.core.CMMediationFactory
import app.core.LuckJsHost

// window.luck: calls go to the resumed host, else the last registered.
class LuckJS private constructor() {

    companion object {
        /**
         * A lazy delegate is synchronized by default, so only one instance is made even when first
         * calls race.
         */
        private val shared by lazy { LuckJS() }

        fun getInstance(): LuckJS = shared
    }

    private val hosts = LinkedHashMap<Int, LuckJsHost>()

    fun register(host: LuckJsHost, id: Int) = synchronized(hosts) {
        // Removing first moves a re-registered id to the end of the insertion order, so it counts
        // as the newest.
        hosts.remove(id)
        hosts[id] = host
    }

    fun unregister(id: Int) = synchronized(hosts) { hosts.remove(id) }

    private fun currentHost(): LuckJsHost? {
        // Copied under the lock and checked outside it, so the lifecycle reads do not hold the
        // lock.
        val all = synchronized(hosts) { hosts.values.toList() }
        // Hosts that are not a LifecycleOwner never count as resumed; they can only be picked by
        // the fallback.
        return all.lastOrNull { (it as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true }
            ?: all.lastOrNull()
    }

    // Queues alert type; in its turn the wheel ad shows (1 video, else interstitial), then the page's onAlertClose(type).
    @JavascriptInterface
    fun showAlert(type: Int) {
        // With no registered host the call is dropped.
        val host = currentHost() ?: return
        host.showAlert(type) {
            val activity = host.currentActivity
            // The ad and the JS callback are skipped when the host's activity is gone or
            // finishing.
            if (activity != null && !activity.isFinishing) {
                val adKey = if (type == 1) "page_ad_lucky_wheel_video" else "page_ad_lucky_wheel_interstitial"
                CMMediationFactory.getInstance().createInstance(AdManager::class.java).showAd(activity, adKey, "lucky_wheel")
                val webView = host.webView
                // post moves evaluateJavascript onto the WebView's thread; the page handler is
                // called only if it is defined.
                webView.post { webView.evaluateJavascript("window.onAlertClose && onAlertClose($type)", null) }
            }
        }
    }

    @JavascriptInterface
    fun retry() {
        currentHost()?.onRetry()
    }
}
