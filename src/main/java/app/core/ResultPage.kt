/*
 * Gives callers a result page that opens the completion screen for an optimize type. The router
 * has a single page and hands it over as soon as a callback is set.
 */
package app.core

import android.app.Activity
import com.alvaza.chargebao.main.anim.CompletePageActivity

object Notifier {
    interface ResultPageCallback<T> {
        fun onReady(resultPage: T)
    }
}

interface ResultPage {
    fun open(activity: Activity, type: Int, from: String)
}

interface ResultPageRouter {
    fun setCallback(callback: Notifier.ResultPageCallback<ResultPage>)
}

class CompleteResultPage : ResultPage {
    override fun open(activity: Activity, type: Int, from: String) {
        CompletePageActivity.start(activity, type, false, from)
    }
}

class ResultPageRouterImpl : ResultPageRouter {
    private val resultPage = CompleteResultPage()

    /**
     * The callback runs synchronously on the caller's thread, before setCallback returns.
     */
    override fun setCallback(callback: Notifier.ResultPageCallback<ResultPage>) {
        callback.onReady(resultPage)
    }
}
