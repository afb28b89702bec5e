/*
 * Full-screen alert shown at the end of a charge, which displays a coin amount and offers close or
 * receive. The amount is the WelfareModel coin value divided by the charge speed time; the number
 * is colored and the unit is resized. Receive runs the shared receiveCallback, which a caller sets
 * on the companion before launch, and onDestroy resets it to a no-op.
 */
package com.alvaza.chargebao.main.alert

import android.os.Bundle
import android.text.SpannableString
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.core.Analytics
import app.core.BaseAlert
import app.core.MyFactory
import app.core.SpannableUtils
import app.core.ViewClickAgent
import app.core.WelfareModel
import app.core.colorOf
import com.alvaza.wifi.pal.R
import kotlinx.android.synthetic.main.alert_simulation_charge_end.*

class ChargeEndAlert: BaseAlert(R.layout.alert_simulation_charge_end) {

    companion object {
        /**
         * Shared across instances and reset in onDestroy, so a callback is not kept once its alert
         * is gone.
         */
        var receiveCallback: () -> Unit = {}
    }

    override val adContainer: RelativeLayout
        get() = fl_ad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Analytics.tracker.logPage("charge_end")

        // Falls back to 1000 when chargeInfo or charge_speed_time is null; for example, a coin
        // value of 5000 with that fallback gives an amount of 5.
        val time = MyFactory.getInstance().get(WelfareModel::class.java).chargeInfo?.charge_speed_time ?: 1000L
        val amount = (MyFactory.getInstance().get(WelfareModel::class.java).coin / time).toString()
        val spanString = SpannableString("+${amount} 金币")
        SpannableUtils.setForegroundColor(
            span = spanString,
            color = colorOf(R.color.simulation_charge_end_text_color),
            spanText = "+${amount}"
        )
        SpannableUtils.setRelativeSize(
            span = spanString,
            spanText = "金币",
            proportion = 14
        )
        tv_amount.text = spanString

        // Both buttons finish the alert, but only receive invokes receiveCallback.
        iv_close.setOnClickListener {
            ViewClickAgent.onClick(it)
            Analytics.tracker.logClick("charge_end", "more")
            onClose()
            finish()
        }
        tv_take.setOnClickListener {
            ViewClickAgent.onClick(it)
            Analytics.tracker.logClick("charge_end", "receive")
            receiveCallback.invoke()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        receiveCallback = {}
    }
}
