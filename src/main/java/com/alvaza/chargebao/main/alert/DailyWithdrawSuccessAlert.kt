/*
 * Confirms today's cash-out with the total_coin extra that start passes in; the OK button only
 * closes the alert.
 */
package com.alvaza.chargebao.main.alert

import android.content.Context
import android.os.Bundle

class DailyWithdrawSuccessAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = "提现成功"
        // A missing extra shows 0.
        tvContent.text = "今日已赚够${intent.getIntExtra("total_coin", 0)}金币并完成提现，明天再来吧"
        onOk("知道了") { finish() }
    }

    companion object {
        fun start(context: Context, totalCoin: Int) = CommonAlert.launch(context, DailyWithdrawSuccessAlert::class.java) {
            putExtra("total_coin", totalCoin)
        }
    }
}
