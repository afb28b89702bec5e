/*
 * Full-screen alert that offers a daily cash withdrawal of the amount in the intent through one of
 * two buttons. A tap calls WithdrawManager.withdraw with kind 2 and the button's type. If that
 * call returns true, both buttons stay disabled until the listener registered in onCreate receives
 * a kind-2 result. The listener then opens the success, coin-short or generic fail alert and
 * closes this one. Callers launch it through start(), which puts the money, total_coin and from
 * extras.
 */
package com.alvaza.chargebao.main.alert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import app.core.Analytics
import app.core.BaseAlert
import app.core.MyFactory
import app.core.ViewClickAgent
import app.core.ViewUtils
import app.core.WithdrawConfig
import app.core.WithdrawListener
import app.core.WithdrawManager
import com.alvaza.wifi.pal.R
import kotlinx.android.synthetic.main.alert_daily_withdraw.*

class DailyWithdrawAlert : BaseAlert(R.layout.alert_daily_withdraw) {

    override val adContainer: ViewGroup?
        get() = rl_ad

    // The same WithdrawManager instance both makes the request and delivers its result to the
    // listener below.
    private val presenter = MyFactory.getInstance().get(WithdrawManager::class.java)
    private val totalCoin  by lazy { intent.getIntExtra("total_coin", 0) }
    private val money by lazy { intent.getFloatExtra("money", 0f) }
    private val from by lazy { intent.getStringExtra("from") }

    // type is 1 for tv_withdraw_zfb and 2 for tv_withdraw_wx. A false return closes the alert at
    // once; a true return disables both buttons so no second request goes out before the result
    // arrives.
    private fun requestWithdraw(type: Int) {
        val isRequest = presenter.withdraw(money.toString(), 2, type, this)
        if (!isRequest) {
            finish()
        } else {
            tv_withdraw_zfb.isEnabled = false
            tv_withdraw_wx.isEnabled = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Analytics.tracker.logResult(
            event = "daily_cashout",
            result = "success"
        )
        tv_withdraw_zfb.setOnClickListener {
            ViewClickAgent.onClick(it)
            requestWithdraw(1)
        }
        tv_withdraw_wx.setOnClickListener {
            ViewClickAgent.onClick(it)
            requestWithdraw(2)
        }
        tv_tips.text =
            getString(R.string.daily_withdraw_alert_tips_text_b, money.toString())
        tv_subtitle.text =
            getString(R.string.daily_withdraw_alert_subtitle_b)
        // Results of any kind other than 2 are ignored; for a kind-2 result the buttons are
        // re-enabled before the outcome is branched on.
        presenter.addWithdrawListener(this, object : WithdrawListener {
            override fun onWithdrawResult(
                success: Boolean, money: String, detail: String?, kind: Int, isShort: Boolean
            ) {
                super.onWithdrawResult(success, money, detail, kind, isShort)
                if (kind != 2) return
                tv_withdraw_zfb.isEnabled = true
                tv_withdraw_wx.isEnabled = true
                if (!success) {
                    // A coin-short rejection gets its own alert; every other failure shows the
                    // generic fail alert.
                    if (isShort) {
                        startActivity(Intent(this@DailyWithdrawAlert, WithdrawShortAlert::class.java))
                    } else {
                        startActivity(Intent(this@DailyWithdrawAlert, WithdrawFailAlert::class.java))
                    }
                    finish()
                    return
                }
                // On success, the totalCoin read from the intent is handed to the success alert.
                DailyWithdrawSuccessAlert.start(this@DailyWithdrawAlert, totalCoin)
                finish()
            }
        })
        val accountWithdrawConfig = MyFactory.getInstance().get(WithdrawConfig::class.java)
        ViewUtils.bindConfig(tv_withdraw_zfb, accountWithdrawConfig.getWithdrawTag())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so showCash is called again each time the alert returns to the
        // foreground.
        take_cash_view.showCash("${money}元", 500)
    }

    companion object {
        fun start(context: Context, money: Float, totalCoin: Int, from: String) {
            Intent(context, DailyWithdrawAlert::class.java).apply {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("money", money)
                putExtra("total_coin", totalCoin)
                putExtra("from",from)
                context.startActivity(this)
            }
        }
    }

}
