/*
 * Shows a web page in a WebView inside a fragment, and exposes the LuckJS object to page script
 * while acting as its LuckJsHost. onViewCreated binds the page-state helper, shows the loading
 * state and listens for repository URL updates. It then calls initView, which configures the
 * WebView and loads the home URL read from wheelRepository. WebView callbacks switch the page
 * state between data and error, and back presses go through goBack only while the fragment is
 * resumed. onDestroyView unregisters the bridge under the same key 2 used in initView before
 * destroying the WebView.
 */
package app.core

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.FragmentActivity

import com.alvaza.chargebao.main.webview.LuckJS
import com.alvaza.wifi.pal.R
import kotlinx.android.synthetic.main.fragment_big_wheel.*

class BigWheelFragment : MyBaseFragment(R.layout.fragment_big_wheel), LuckJsHost {

    private val wheelRepository: WelfareModel = MyFactory.getInstance().createInstance(WelfareModel::class.java)
    // Stays empty until loadHomeUrl runs; goBack compares the current URL against it so backing
    // out stops at the home page.
    private var homeUrl = ""
    private var luckJs: LuckJS = LuckJS.getInstance()
    // Last URL seen by shouldOverrideUrlLoading, used to spot a repeated navigation request.
    private var lastUrl = ""

    private val pageManager: DialogHelper = MyFactory.getInstance().createInstance(DialogHelper::class.java)


    override val currentActivity: FragmentActivity? get() = activity

    override val webView: WebView
        get() = webview


    // Goes back in WebView history only when history exists and the current page is not the home
    // URL; otherwise the back press is passed to the activity.
    private fun goBack() {
        if (webview.canGoBack()
            && webview.url != homeUrl
        ) {
            webview.goBack()
        } else {
            activity?.onBackPressed()
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun initView() {
        configureWebView()

        my_toolbar.setTitleSize(16f)
        my_toolbar.visibility = View.VISIBLE
        my_toolbar.setBackgroundResource(R.drawable.bg_web_title)
        // Registered under the name "luck", which onDestroyView removes by the same name.
        webview.addJavascriptInterface(luckJs, "luck")

        // Key 2 must match the unregister call in onDestroyView.
        luckJs.register(this, 2)
        val mediationManager = CMMediationFactory.getInstance().createInstance(MediationAdManager::class.java)
        mediationManager.requestAd("page_ad_lucky_wheel_video", "lucky_wheel_create")
        mediationManager.requestAd("page_ad_lucky_wheel_interstitial", "lucky_wheel_create")
        // Called last so the clients and the bridge are in place before the first page starts
        // loading.
        loadHomeUrl()
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun configureWebView() {
        val webSeting = webview.settings
        webview.requestFocus()
        webSeting.javaScriptEnabled = true
        webview
            .scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webSeting.useWideViewPort = true
        webSeting.loadWithOverviewMode = true
        // 启用内置缩放
        webSeting.builtInZoomControls = true
        // 默认为true,如果build in control为false，此参数忽略
        // 如果build in control为true，此参数为true，显示控制放大缩小按钮，否则，隐藏按钮
        webSeting.displayZoomControls = false
        webSeting.defaultTextEncodingName = "utf-8" // 设置文本编码
        // 允许文件访问
        webSeting.setAllowFileAccess(true)
        // 默认为LOAD_DEFAULT，控制是否从网络取得资源或仅从缓存中取得资源
        webSeting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSeting.setAppCacheEnabled(true)
        // 启用DOM storage API
        webSeting.domStorageEnabled = true
        // 启用数据库存储API
        webSeting.databaseEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
            }

            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                // Every finished load sets the data state, whatever the page content.
                getPageStateHelper().setState(PageStateHelper.State.STATE_DATA)
            }

            // Takes over every navigation and always returns true. A request for the same URL
            // twice in a row goes to the activity's back press instead of loading; for example,
            // with lastUrl already A, a second request for A leaves the page.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                if (TextUtils.equals(lastUrl, url)) {
                    activity?.onBackPressed()
                } else {
                    lastUrl = url
                    webView.loadUrl(url)
                }
                return true
            }

            override fun onReceivedHttpError(
                webView: WebView,
                webResourceRequest: WebResourceRequest,
                webResourceResponse: WebResourceResponse
            ) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse)
                // Only a status of exactly 500 marks an error; other codes such as 404 leave the
                // state unchanged. Below M the title check in onReceivedTitle is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && webResourceResponse.statusCode == 500) {
                    getPageStateHelper().setState(PageStateHelper.State.STATE_ERROR)
                }
            }

        }
        webview
            .webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView, title: String) {
                super.onReceivedTitle(webView, title)
                // Below M, errors are detected by matching the page title against these
                // substrings, with case significant because ignoreCase is false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("500", false)
                        || title.contains("Error", false) || title.contains("找不到网页", false)
                        || title.contains("网页无法打开", false))
                ) {
                    getPageStateHelper().setState(PageStateHelper.State.STATE_ERROR)
                }
                // The title is set only while the toolbar has none, so the first title received
                // stays. post defers the change to the toolbar's message queue.
                if (my_toolbar != null && TextUtils.isEmpty(
                        my_toolbar.title
                    )
                ) {
                    my_toolbar.post {
                        my_toolbar
                            ?.setTitle(title)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pageManager.clear()
    }

    override fun onDestroyView() {
        // Unregistered before destroy so the bridge no longer refers to this fragment.
        LuckJS.getInstance().unregister(2)
        webview.removeJavascriptInterface("luck")
        webview.destroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Removing the listener while paused keeps back presses from being handled by a fragment
        // that is not in front.
        webview.setOnKeyListener(null)
    }

    override fun onResume() {
        super.onResume()
        pageManager.onPageResume()
        // Only the ACTION_DOWN of back is consumed. The matching ACTION_UP returns false.
        webview.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                goBack()
                true
            } else {
                false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Retrying from the state view reloads the current WebView page.
        getPageStateHelper().bind(fl_root) {
            reloadPage()
        }
        getPageStateHelper().setState(PageStateHelper.State.STATE_LOADING)
        // Tied to viewLifecycleOwner so updates stop with the view. Each update re-reads the home
        // URL.
        wheelRepository.addListener(viewLifecycleOwner, object : WelfareListener {
            override fun onUrlBeanUpdated() {
                super.onUrlBeanUpdated()
                loadHomeUrl()
            }
        })
        initView()
    }

    private fun loadHomeUrl() {
        // Falls back to "" when there is no URL bean. The page loads only when the URL is
        // non-empty and differs from the current page, so repeated updates with the same URL do
        // not reload it.
        homeUrl = wheelRepository.getUrlBean()?.dzp ?: ""
        if (!TextUtils.isEmpty(homeUrl) && !TextUtils.equals(
                homeUrl,
                webview.url
            )
        ) {
            webview.loadUrl(homeUrl)
        }
    }

    private fun reloadPage() {
        webview.reload()
    }

    override fun onRetry() {

    }

    // Posted to the UI thread so callers off the main thread can use it. Nothing is shown while
    // the fragment has no activity.
    override fun showAlert(type: Int, block: () -> Unit) {
        LogUtils.log("BigWheel", "showAlert fragment :type=$type")
        activity?.runOnUiThread {
            pageManager.showAlert(this, type, block)
        }
    }


}
