/*
 * Keeps ad slot keys and loaded keys, and tells MediationListener observers about loads, shows and
 * closes. Every keyed load call marks its key loaded and reports onAdLoaded. Full-screen shows
 * report onAdShow and then onAdClosed, while a view show reports only onAdShow; all of these are
 * posted to the main looper with a config built from the key. The slot-based loadAd keeps one
 * AdView per code id for getAdView and posts an AdLoadEvent on AdEventBus.
 */
package app.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import cm.lib.core.im.CMObserver

typealias MediationAdManager = AdManager

// Ad mediation stand-in: shows nothing; loads, shows and closes are reported on the next main-loop turn.
class AdManager private constructor() : CMObserver<MediationListener>() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val adSlots = HashSet<String>()
    /**
     * Filled by every keyed load call; releaseAd removes a key, so isAdLoaded is false until that
     * key loads again.
     */
    private val loadedKeys = HashSet<String>()
    private val newsAdViews = HashMap<String, AdView>()

    fun addListener(listener: MediationListener, owner: LifecycleOwner) = addListener(owner, listener)

    fun setAdListener(owner: LifecycleOwner, listener: MediationListener) = addListener(owner, listener)

    fun hasAdSlot(key: String): Boolean = adSlots.contains(key)

    fun addAdSlot(key: String, from: String) {
        adSlots.add(key)
    }

    fun getAdId(key: String): String = ""

    fun preloadAd(key: String, from: String) = reportLoaded(key)

    fun requestAd(key: String, from: String) = reportLoaded(key)

    fun loadAd(key: String, from: String) = reportLoaded(key)

    fun loadAdWithDelay(key: String, from: String, delay: Long, retry: Int) = reportLoaded(key)

    fun isAdLoaded(key: String): Boolean = loadedKeys.contains(key)

    fun releaseAd(key: String) {
        loadedKeys.remove(key)
    }

    fun showAd(activity: Activity?, key: String, scene: String?): Boolean {
        // The show and close are reported even for a null activity or a key that never loaded, and
        // true is returned either way.
        reportShownAndClosed(key)
        return true
    }

    fun tryShowAd(activity: Activity, key: String, from: String, scene: String?, load: Boolean): AdShowResult {
        reportShownAndClosed(key)
        return AdShowResult.SHOWN
    }

    fun showAd(key: String, container: ViewGroup): Boolean = showAdView(key, container)

    fun showAdView(key: String, container: ViewGroup): Boolean {
        report(key) { l, c -> l.onAdShow(c, null) }
        return true
    }

    fun reportAdEvent(key: String, event: String, extra: Map<String, String>, count: Int) {}

    fun reportAction(activity: Activity, key: String, action: String) {}

    fun requestAd(type: Int, slot: AdSlot?, listener: Any?) {}

    fun loadAd(slot: AdSlot?, count: Int) {
        // A null slot or a null code id ends the call with no AdView and no event.
        val codeId = slot?.codeId ?: return
        // getOrPut keeps the first AdView for a code id, so loading the same slot twice reuses it;
        // the event is posted both times.
        newsAdViews.getOrPut(codeId) { AdView() }
        AdEventBus.getInstance().post(AdLoadEvent(codeId))
    }

    fun getAdView(slot: AdSlot?): AdView? = slot?.codeId?.let { newsAdViews[it] }

    private fun reportLoaded(key: String) {
        loadedKeys.add(key)
        report(key) { l, c -> l.onAdLoaded(c, null) }
    }

    private fun reportShownAndClosed(key: String) {
        report(key) { l, c -> l.onAdShow(c, null) }
        report(key) { l, c -> l.onAdClosed(c, null) }
    }

    // Posted, so a listener that loads again from onAdLoaded (WelfareFragment) is not re-entered.
    private fun report(key: String, event: (MediationListener, IMediationConfig) -> Unit) {
        val config = MediationConfig(key)
        // listeners is read when the posted block runs, not when report is called, so a listener
        // added in between still hears the event.
        mainHandler.post { listeners.forEach { event(it, config) } }
    }

    private class MediationConfig(private val key: String) : IMediationConfig {
        override fun getAdKey(): String = key
        override val position: String get() = key
    }

    companion object {
        private val shared: AdManager by lazy { AdManager() }

        @JvmStatic
        fun getInstance(): AdManager = shared
    }
}
