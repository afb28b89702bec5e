/*
 * Shows coins just earned and, when the launcher asks, offers to double them through an ad. show
 * writes every extra, with defaults, and onCreate reads them back. The plain path only closes. The
 * double path plays an ad and, on success, credits coin again under doubleType, subtype and id.
 */
package com.alvaza.chargebao.main.alert

import android.content.Context
import android.os.Bundle
import app.core.ChargeModel
import app.core.CoinType
import app.core.GoldStat
import app.core.MyFactory
import app.core.WelfareModel

class TakeGoldAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val coin = intent.getIntExtra("coin", 0)
        // The as? cast yields null when the extra is missing, and the log then receives an empty
        // name.
        val sourceType = intent.getSerializableExtra("source_type") as? CoinType
        GoldStat.log("gold_alert", sourceType?.name ?: "")
        tvTitle.text = "恭喜获得"
        tvContent.text = "+${coin}金币"
        // Without show_double the button only closes, and the return skips reading the doubling
        // extras.
        if (!intent.getBooleanExtra("show_double", false)) {
            onOk("开心收下") { finish() }
            return
        }
        // Unlike the source_type read, this cast throws if double_type is absent; show always puts
        // it, with DOUBLE_TYPE as the default.
        val doubleType = intent.getSerializableExtra("double_type") as CoinType
        val subtype = intent.getIntExtra("dialog_source_type", 0)
        val id = intent.getIntExtra("id", 0)
        onOk("看视频金币翻倍") {
            MyFactory.getInstance().get(ChargeModel::class.java)
                .receiveWithAd(this, "page_ad_double", "double_click", "take_gold") {
                    if (it) MyFactory.getInstance().get(WelfareModel::class.java).receiveCoin(doubleType, subtype, coin, id)
                    finish()
                }
        }
    }

    companion object {
        fun show(
            context: Context,
            coin: Int,
            showDouble: Boolean = false,
            doubleType: CoinType = CoinType.DOUBLE_TYPE,
            dialogSourceType: Int = 0,
            id: Int = 0,
            sourceType: CoinType = CoinType.CHARGE_INCOME_TYPE
        ) = CommonAlert.launch(context, TakeGoldAlert::class.java) {
            putExtra("coin", coin)
            putExtra("show_double", showDouble)
            putExtra("double_type", doubleType)
            putExtra("dialog_source_type", dialogSourceType)
            putExtra("id", id)
            putExtra("source_type", sourceType)
        }
    }
}
