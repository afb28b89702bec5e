/*
 * Offers today's sign-in reward, built from UrlManager's check-in data; tapping OK claims it and
 * closes.
 */
package com.alvaza.chargebao.main.alert

import android.os.Bundle
import app.core.CoinType
import app.core.MyFactory
import app.core.UrlManager
import app.core.WelfareModel

class SignInAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val checkin = MyFactory.getInstance().get(UrlManager::class.java).getCheckin()
        val days = checkin?.checkined_days ?: 0
        val coin = checkin?.general_coin ?: 0
        tvTitle.text = "已连续签到${days}天"
        tvContent.text = "今日签到可领${coin}金币"
        onOk("立即签到") {
            // Passes days + 1, so with 3 days already signed it sends 4. When there is no check-in
            // data, days and coin are both 0.
            MyFactory.getInstance().get(WelfareModel::class.java).receiveCoin(CoinType.SIGN_IN_TYPE, days + 1, coin)
            finish()
        }
    }
}
