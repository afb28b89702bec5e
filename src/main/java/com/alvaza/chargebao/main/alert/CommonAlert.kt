/*
 * Base for full-screen alert activities that share one layout. Subclasses call super.onCreate
 * first, then fill tvTitle and tvContent, wire the button through onOk, and start themselves with
 * launch. The close icon and the OK button both report the click to ViewClickAgent before they
 * act.
 */
package com.alvaza.chargebao.main.alert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseAlert
import app.core.ViewClickAgent
import com.alvaza.wifi.pal.R

abstract class CommonAlert : BaseAlert(R.layout.alert_welfare_common) {

    override val adContainer: ViewGroup?
        get() = findViewById(R.id.fl_ad)

    /**
     * Each of these getters runs findViewById on every access instead of caching the view.
     */
    val tvTitle: TextView get() = findViewById(R.id.tv_title)
    val tvContent: TextView get() = findViewById(R.id.tv_content)
    val tvOk: TextView get() = findViewById(R.id.tv_ok)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stretches the alert's window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            ViewClickAgent.onClick(it)
            finish()
        }
    }

    /**
     * Each call replaces the previous click listener, so only the last block is kept.
     */
    fun onOk(text: String, block: () -> Unit) {
        tvOk.text = text
        tvOk.setOnClickListener {
            ViewClickAgent.onClick(it)
            block()
        }
    }

    companion object {
        fun launch(context: Context, cls: Class<out Activity>, fill: Intent.() -> Unit = {}) {
            Intent(context, cls).apply {
                // Starting an activity from a non-Activity context, such as the application, needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // fill runs before startActivity, so any extras it adds reach the new alert.
                fill()
                context.startActivity(this)
            }
        }
    }
}
