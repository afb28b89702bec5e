/*
 * Full-screen alert that logs the daily_cashout "enough" result and shows the current coin count
 * from the intent in a formatted tip, with the coin figure colored. Its single button asks
 * WithdrawModel to request a withdraw with the argument "home" and then closes the alert. Callers
 * launch it through start(), which supplies total_coin and current_coin; both default to 0 when
 * read back.
 */
package com.alvaza.chargebao.main.alert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.core.Analytics
import app.core.BaseAlert
import app.core.MyFactory
import app.core.SpannableUtils
import app.core.ViewClickAgent
import app.core.WithdrawModel
import com.alvaza.wifi.pal.R
import kotlinx.android.synthetic.main.alert_daily_withdraw_attain.*

class DailyWithdrawAttainAlert : BaseAlert(R.layout.alert_daily_withdraw_attain) {

    override val adContainer: RelativeLayout
        get() = rl_ad

    private val totalCoin  by lazy { intent.getIntExtra("total_coin", 0) }
    private val currentCoin  by lazy { intent.getIntExtra("current_coin", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Analytics.tracker.logResult(
            event = "daily_cashout",
            result = "enough"
        )
        // The resource is formatted with currentCoin, and the colored span has to match the text
        // this produces. For example, currentCoin 300 colors the substring "300金币", so the
        // resource must put the unit directly after the number.
        val spanString =
            SpannableString(getString(R.string.text_withdraw_attain_b, currentCoin))
        SpannableUtils.setForegroundColor(
            span = spanString, color = ContextCompat.getColor(
                this, R.color.daily_withdraw_amount_text_color
            ),
            spanText = "${currentCoin}金币"
        )
        tv_tips.text = spanString
        tv_make_gold.setOnClickListener {
            ViewClickAgent.onClick(it)
            // The request is made before finish(), and the alert closes without waiting for any
            // result.
            MyFactory.getInstance().get(WithdrawModel::class.java).requestWithdraw("home")
            finish()
        }
    }

    companion object {
        fun start(context: Context,totalCoin:Int,currentCoin:Int) {
            Intent(context, DailyWithdrawAttainAlert::class.java).apply {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("total_coin", totalCoin)
                putExtra("current_coin", currentCoin)
                context.startActivity(this)
            }
        }
    }
}
