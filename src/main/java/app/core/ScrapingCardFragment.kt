/*
 * The page address comes from the welfare model's url bean, and the page loads again whenever that
 * bean updates. The "luck" bridge is registered under id 3 while the view exists. A
 * PageStateHelper covers the web view while it loads and after a main-frame HTTP error, and its
 * retry button reloads the page.
 */
package app.core

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alvaza.chargebao.main.webview.LuckJS
import com.alvaza.wifi.pal.R

// 刮刮卡 tab: the config's url.ggk page with the "luck" bridge.
class ScrapingCardFragment : Fragment(R.layout.fragment_scraping_card), LuckJsHost {

    private val welfareModel: WelfareModel = MyFactory.getInstance().createInstance(WelfareModel::class.java)
    private val dialogHelper: DialogHelper = MyFactory.getInstance().createInstance(DialogHelper::class.java)
    private var homeUrl = ""

    override val currentActivity: FragmentActivity?
        get() = activity

    /**
     * The web view is looked up on each access through requireView, so it works only while the
     * fragment's view exists.
     */
    override val webView: WebView
        get() = requireView().findViewById<WebView>(R.id.webview)!!

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val web = webView
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // After an error this has no effect, because PageStateHelper keeps the error cover
                // until a retry.
                getPageStateHelper().setState(PageStateHelper.State.STATE_DATA)
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only the page itself counts; failed subresources such as images leave the page
                // shown.
                if (request.isForMainFrame) {
                    getPageStateHelper().setState(PageStateHelper.State.STATE_ERROR)
                }
            }
        }
        web.addJavascriptInterface(LuckJS.getInstance(), "luck")
        LuckJS.getInstance().register(this, 3)
        getPageStateHelper().bind(view.findViewById<FrameLayout>(R.id.fl_root)!!) { web.reload() }
        // bind shows the default data state, so loading is set right after it to put the cover up
        // before the first load.
        getPageStateHelper().setState(PageStateHelper.State.STATE_LOADING)
        // The listener is tied to the view's lifecycle, so url updates stop once the view is gone.
        welfareModel.addListener(viewLifecycleOwner, object : WelfareListener {
            override fun onUrlBeanUpdated() {
                super.onUrlBeanUpdated()
                loadHomeUrl()
            }
        })
        loadHomeUrl()
    }

    private fun loadHomeUrl() {
        homeUrl = welfareModel.getUrlBean()?.ggk ?: ""
        // Skipped when the url is empty or already loaded, so a repeated update does not reload
        // the same page.
        if (!TextUtils.isEmpty(homeUrl) && !TextUtils.equals(homeUrl, webView.url)) {
            webView.loadUrl(homeUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        dialogHelper.onPageResume()
    }

    override fun onDestroyView() {
        // Id 3 matches the register call in onViewCreated.
        LuckJS.getInstance().unregister(3)
        webView.removeJavascriptInterface("luck")
        webView.destroy()
        super.onDestroyView()
    }

    override fun onRetry() {
        // Posting to the web view runs the reload on the UI thread; bridge calls come in on
        // another thread.
        webView.post { webView.reload() }
    }

    override fun showAlert(type: Int, block: () -> Unit) {
        // The dialog is shown on the UI thread. If the fragment has no activity, nothing is shown.
        activity?.runOnUiThread {
            dialogHelper.showAlert(this, type, block)
        }
    }
}
