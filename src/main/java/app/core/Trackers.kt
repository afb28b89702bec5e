/*
 * Many tracker objects write through StatLog.log, which logs one info line under the tag Stat: the
 * caller's name, a space, then its values joined with commas, with null printed as null. The
 * objects differ only in that name and in the order of their arguments, and none keeps state.
 * ExposureReporter alone passes work on, to HttpClient and an AdManager.
 */
package app.core

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout

// The Logcat stand-in behind every analytics name.
object StatLog {
    private const val TAG = "Stat"

    @JvmStatic
    fun log(name: String, vararg values: Any?) {
        // For example, GoldStat.log("open", "5") writes "GoldStat open,5".
        Log.i(TAG, name + " " + values.joinToString(","))
    }

    @JvmStatic
    fun click(name: String, view: View?) {
        // Logs the view's id, or 0 when there is no view; a view without an id logs View.NO_ID.
        log(name, "click", view?.id ?: 0)
    }
}

object Analytics {
    /**
     * Exposes the AnalyticsTracker object itself.
     */
    val tracker = AnalyticsTracker

    fun onEvent(event: String) = StatLog.log("Analytics", event)
}

object AnalyticsTracker {
    fun logResult(event: String, result: String) = StatLog.log("Analytics", event, result)

    fun logPage(page: String) = StatLog.log("Analytics", "page", page)

    fun logClick(page: String, button: String) = StatLog.log("Analytics", page, button)
}

object EventTracker {
    fun logClick(event: String) = StatLog.log("EventTracker", "click", event)

    fun track(event: String) = StatLog.log("EventTracker", event)

    fun trackWithValue(event: String, value: Any?) = StatLog.log("EventTracker", event, value)

    fun log(event: String, value: String) = StatLog.log("EventTracker", event, value)

    /**
     * The context is not part of the log line.
     */
    fun logWithContext(context: Context?, event: String) = StatLog.log("EventTracker", event)
}

object StatTracker {
    fun track(event: String) = StatLog.log("StatTracker", event)

    fun trackWithTag(event: String, tag: String) = StatLog.log("StatTracker", event, tag)
}

object WelfareStat {
    fun log(event: String) = StatLog.log("WelfareStat", event)

    fun logWithValue(event: String, value: String) = StatLog.log("WelfareStat", event, value)
}

object WithdrawStat {
    fun log(event: String) = StatLog.log("WithdrawStat", event)
}

object GoldStat {
    fun log(event: String, value: String) = StatLog.log("GoldStat", event, value)
}

object CoinTracker {
    fun onClick(event: String) = StatLog.log("CoinTracker", event)
}

object ItemTracker {
    fun onClick(title: Any?) = StatLog.log("ItemTracker", title)
}

object ClickTracker {
    fun trackClick(view: View?) = StatLog.click("ClickTracker", view)
}

object ViewClickAgent {
    @JvmStatic
    fun trackClick(view: View?) = StatLog.click("ViewClickAgent", view)

    @JvmStatic
    fun onClick(view: View?) = StatLog.click("ViewClickAgent", view)

    @JvmStatic
    fun onViewClick(view: View?) = StatLog.click("ViewClickAgent", view)
}

object StatisticsAgent {
    /**
     * Puts the fixed word "forget" before the event and its value.
     */
    fun logForgetEvent(event: String, objValue: String) = StatLog.log("StatisticsAgent", "forget", event, objValue)

    fun logEvent(event: String) = StatLog.log("StatisticsAgent", event)

    fun logPageShow() = StatLog.log("StatisticsAgent", "page_show")
}

object WifiEventLogger {
    fun logEvent(event: String) = StatLog.log("WifiEventLogger", event)

    fun logClick(event: String) = StatLog.log("WifiEventLogger", "click", event)
}

object ClickLogger {
    fun log(event: String) = StatLog.log("ClickLogger", event)
}

object EventLogger {
    fun log(event: String) = StatLog.log("EventLogger", event)
}

object AdStats {
    fun report(adKey: String, event: String) = StatLog.log("AdStats", adKey, event)
}

object AdShowTracker {
    fun beforeShow(adKey: String) = StatLog.log("AdShowTracker", adKey)
}

object StatHelper {
    fun log(event: String) = StatLog.log("StatHelper", event)

    fun logEnd(event: String) = StatLog.log("StatHelper", "end", event)
}

object Tracker {
    /**
     * The spread passes each value separately; without it, the array would be joined as a single
     * element.
     */
    fun track(event: String, vararg values: Any?) = StatLog.log("Tracker", event, *values)
}

object KeyRecorder {
    fun record(key: Any?) = StatLog.log("KeyRecorder", key)
}

object ConnectReporter {
    /**
     * A null reason is logged as null.
     */
    fun report(result: String, reason: String?) = StatLog.log("ConnectReporter", result, reason)
}

object ExposureReporter {
    fun request(url: String, params: Map<String, Any?>, callback: (HttpResult) -> Unit) {
        HttpClient.request(url, params, callback)
    }

    /**
     * Shows the ad view in the container first, then reports the event with its extra map and
     * count.
     */
    fun showAd(adManager: AdManager, container: FrameLayout, adKey: String, event: String, extra: Map<String, String>, count: Int) {
        adManager.showAdView(adKey, container)
        adManager.reportAdEvent(adKey, event, extra, count)
    }
}
