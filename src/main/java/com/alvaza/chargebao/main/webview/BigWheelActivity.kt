/*
 * Hosts the big-wheel fragment in fl_container and sends back presses into its web view history
 * before leaving.
 */
package com.alvaza.chargebao.main.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.BigWheelFragment
import com.alvaza.wifi.pal.R

// Hosts BigWheelFragment, which loads the wheel URL from the config; the caller's url stays in the intent.
class BigWheelActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, url: String?) {
            val intent = Intent(context, BigWheelActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("url", url ?: "")
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_big_wheel)
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, so no new one is made and its state is kept.
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so findFragmentById can see it right
            // away.
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, BigWheelFragment()).commitNow()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_container) as? BigWheelFragment
        // The web view is used only while the fragment has a view. Before onCreateView or after
        // onDestroyView, back falls through to the activity.
        val webView = if (fragment?.view != null) fragment.webView else null
        if (webView != null && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
