/*
 * Offers coins for watching a video. Tapping OK plays an ad through ChargeModel. Only on success
 * does it count one more inspire video in UrlManager and credit the coin extra through
 * WelfareModel. The alert closes after the ad callback whatever the result.
 */
package com.alvaza.chargebao.main.alert

import android.app.Activity
import android.os.Bundle
import app.core.ChargeModel
import app.core.CoinType
import app.core.MyFactory
import app.core.UrlManager
import app.core.WelfareModel

class HomeTakeCashAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val coin = intent.getIntExtra("coin", 0)
        tvTitle.text = "看视频领金币"
        tvContent.text = "+${coin}金币"
        onOk("立即领取") {
            MyFactory.getInstance().get(ChargeModel::class.java)
                .receiveWithAd(this, "page_ad_take_cash", "take_cash", "home") {
                    // it is the ad's success flag; when it is false nothing is counted or
                    // credited.
                    if (it) {
                        MyFactory.getInstance().get(UrlManager::class.java).incrementInspireDone()
                        MyFactory.getInstance().get(WelfareModel::class.java).receiveCoin(CoinType.INSPIRE_VIDEO_TYPE, 1, coin)
                    }
                    finish()
                }
        }
    }

    companion object {
        fun show(activity: Activity, coin: Int) = CommonAlert.launch(activity, HomeTakeCashAlert::class.java) {
            putExtra("coin", coin)
        }
    }
}
