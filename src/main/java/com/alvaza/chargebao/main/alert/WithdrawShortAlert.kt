/*
 * Full-screen alert that records a "cash_fail" event when created and offers two exits: the close
 * icon just finishes it, while the gold-task text opens MainActivity and then finishes. Its
 * adContainer override gives BaseAlert the fl_ad layout as the place for an ad.
 */
package com.alvaza.chargebao.main.alert

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.BaseAlert
import app.core.EventTracker
import app.core.ViewClickAgent
import com.alvaza.wifi.pal.R
import com.alvaza.chargebao.main.MainActivity

class WithdrawShortAlert : BaseAlert(com.alvaza.wifi.pal.R.layout.alert_withdraw_short) {
    override val adContainer: ViewGroup?
        get() = findViewById<RelativeLayout>(R.id.fl_ad)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both sizes match the parent, so the alert window covers the whole screen instead of
        // wrapping its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { v ->
            ViewClickAgent.trackClick(v)
            finish()
        }
        findViewById<TextView>(R.id.tv_take_gold_task)
            .setOnClickListener { v ->
                ViewClickAgent.trackClick(v)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        EventTracker.track("cash_fail")
    }
}
