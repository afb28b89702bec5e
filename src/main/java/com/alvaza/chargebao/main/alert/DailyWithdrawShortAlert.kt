/*
 * Tells the user the daily cash-out coin goal is not reached yet, showing the coins earned and the
 * coins still missing, and logs a short result for daily_cashout.
 */
package com.alvaza.chargebao.main.alert

import android.content.Context
import android.os.Bundle
import app.core.Analytics

class DailyWithdrawShortAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.tracker.logResult(event = "daily_cashout", result = "short")
        val total = intent.getIntExtra("total_coin", 0)
        val current = intent.getIntExtra("current_coin", 0)
        tvTitle.text = "金币不足"
        // The shortfall is clamped at zero. With total 300 and current 120 the text asks for 180
        // more; with current 350 it shows 0 instead of -50.
        tvContent.text = "今日已赚${current}金币，再赚${(total - current).coerceAtLeast(0)}金币就可以提现"
        onOk("去赚金币") { finish() }
    }

    companion object {
        fun start(context: Context, totalCoin: Int, currentCoin: Int) = CommonAlert.launch(context, DailyWithdrawShortAlert::class.java) {
            putExtra("total_coin", totalCoin)
            putExtra("current_coin", currentCoin)
        }
    }
}
