/*
 * Shows a lucky-gold amount that is claimed by watching an ad. A successful ad credits coin as
 * BUBBLE_TYPE with subtype 2 and the id from the intent. The alert closes after the callback
 * either way.
 */
package com.alvaza.chargebao.main.alert

import android.content.Context
import android.os.Bundle
import app.core.ChargeModel
import app.core.CoinType
import app.core.MyFactory
import app.core.WelfareModel

class LuckyGoldAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val coin = intent.getIntExtra("coin", 0)
        // id defaults to 0 when the launcher passed none.
        val id = intent.getIntExtra("id", 0)
        tvTitle.text = "幸运金币"
        tvContent.text = "${coin}金币"
        onOk("看视频领取") {
            MyFactory.getInstance().get(ChargeModel::class.java)
                .receiveWithAd(this, "page_ad_bubble", "lucky_gold", "main") {
                    if (it) MyFactory.getInstance().get(WelfareModel::class.java).receiveCoin(CoinType.BUBBLE_TYPE, 2, coin, id)
                    finish()
                }
        }
    }

    companion object {
        fun show(context: Context, coin: Int, id: Int) = CommonAlert.launch(context, LuckyGoldAlert::class.java) {
            putExtra("coin", coin)
            putExtra("id", id)
        }
    }
}
