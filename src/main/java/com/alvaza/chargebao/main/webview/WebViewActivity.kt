/*
 * In-app browser. start passes a url and a title, onCreate sets up a WebView with JavaScript and
 * DOM storage and loads the url, and back walks the page history before closing. The toolbar close
 * button goes through the same back logic, and the WebView is destroyed along with the activity.
 */
package com.alvaza.chargebao.main.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import cm.wifi.view.MyToolbar
import com.alvaza.wifi.pal.R

class WebViewActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context?, url: String, title: String) {
            // A null context does nothing.
            context ?: return
            val intent = Intent(context, WebViewActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val toolbar = findViewById<MyToolbar>(R.id.my_toolbar)!!
        // Close acts as back, so it steps back through page history instead of leaving while the
        // page can go back.
        toolbar.setOnClickCloseListener { onBackPressed() }
        val title = intent.getStringExtra("title") ?: ""
        toolbar.setTitle(title)
        webView = findViewById<WebView>(R.id.webview)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                super.onReceivedTitle(view, pageTitle)
                // The page's own title is used only when the caller passed an empty title.
                if (TextUtils.isEmpty(title)) toolbar.setTitle(pageTitle)
            }
        }
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
