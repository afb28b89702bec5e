/*
 * Opens the new-user red packet: tapping OK requests a NEW_USER_TYPE reward with subtype 1 and
 * amount 0, then closes, with no ad.
 */
package com.alvaza.chargebao.main.alert

import android.os.Bundle
import app.core.CoinType
import app.core.MyFactory
import app.core.WelfareModel

class NewUserAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = "新人红包"
        tvContent.text = "恭喜获得一个新人红包"
        onOk("开") {
            MyFactory.getInstance().get(WelfareModel::class.java).receiveCoin(CoinType.NEW_USER_TYPE, 1, 0)
            finish()
        }
    }
}
