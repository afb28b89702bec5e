/*
 * Reports a failed cash-out: records a cash_fail event and shows a fixed try-again-later message
 * whose button only closes.
 */
package com.alvaza.chargebao.main.alert

import android.os.Bundle
import app.core.EventTracker

class WithdrawFailAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.track("cash_fail")
        tvTitle.text = "提现失败"
        tvContent.text = "提现失败，请稍后重试"
        onOk("知道了") { finish() }
    }
}
