/*
 * Shows the user agreement as a full-screen alert: a bundled HTML page loads into a WebView, and a
 * line of text below it carries two tappable titles that open their pages in WebViewActivity.
 * Agree sets RESULT_OK before finishing, while refuse and back finish with no result, so the
 * launching screen learns of acceptance only from the result code.
 */
package com.alvaza.chargebao.main.alert

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import app.core.Analytics
import app.core.BaseAlert
import app.core.SpannableUtils
import app.core.ViewClickAgent
import com.alvaza.wifi.pal.R
import com.alvaza.chargebao.main.webview.WebViewActivity
import kotlinx.android.synthetic.main.alert_agreement_guide.*

class AgreementGuideAlert : BaseAlert(R.layout.alert_agreement_guide) {

    // Returns null, so this alert has no ad container.
    override val adContainer: ViewGroup?
        get() = null

    // Configures the WebView; onCreate calls it before loadUrl so that wide-viewport fit, pinch
    // zoom without on-screen buttons, UTF-8 decoding and the no-cache mode all apply to the
    // agreement page.
    private fun setupWebView() {
        val settings = web_view.settings
        web_view.requestFocus()

        web_view.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.defaultTextEncodingName = "utf-8"
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    // Only agreeing reports RESULT_OK; refuse and back end here with no result (canceled).
    override fun finish() {
        super.finish()
    }

    // Routed through finish(), so back reports no acceptance.
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.tracker.logPage("privacy")
        setupWebView()
        web_view.loadUrl("file:///android_asset/agreement.html")
        val spanString = SpannableString("您可以通过阅读完整版《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务")
        // spanText is the title as it appears in the sentence above, so both must change together
        // if the wording is edited.
        SpannableUtils.setClickSpan(
            span = spanString,
            color = ContextCompat.getColor(
                this, R.color.agreement_guide_text_color
            ),
            spanText = "用户协议",
            onClick = {
                // Falls back to the bundled page when the online address is empty
                WebViewActivity.start(
                    this,
                    if (TextUtils.isEmpty("http://h5.app.example/h5/User/apsj/wificash1_use.html")) "file:///android_asset/use.html" else "http://h5.app.example/h5/User/apsj/wificash1_use.html",
                    "用户协议"
                )
            }
        )
        SpannableUtils.setClickSpan(
            span = spanString,
            color = ContextCompat.getColor(
                this, R.color.agreement_guide_text_color
            ),
            spanText = "隐私政策",
            onClick = {
                WebViewActivity.start(
                    this,
                    if (TextUtils.isEmpty("http://h5.app.example/h5/Privacy/apsj/wificash1_privacy.html")) "file:///android_asset/privacy.html" else "http://h5.app.example/h5/Privacy/apsj/wificash1_privacy.html",
                    "隐私政策"
                )
            }
        )
        tv_agreement.text = spanString
        // LinkMovementMethod passes taps on the TextView to the click spans; without it neither
        // title responds.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the tapped title from flashing a background color.
        tv_agreement.highlightColor = Color.TRANSPARENT
        tv_agree.setOnClickListener {
            ViewClickAgent.onClick(it)
            Analytics.tracker.logClick("privacy", "allow")
            // Setting the result before finish() is what lets the caller receive RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }
        tv_un_agree.setOnClickListener {
            ViewClickAgent.onClick(it)
            Analytics.tracker.logClick("privacy", "refuse")
            // No setResult here, so the caller gets the canceled default.
            finish()
        }
    }

}
