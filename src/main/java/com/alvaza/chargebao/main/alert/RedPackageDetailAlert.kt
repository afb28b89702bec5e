/*
 * Shows that a red packet's coins have arrived, coloring only the amount inside the content text.
 * The button only closes the alert.
 */
package com.alvaza.chargebao.main.alert

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import app.core.MyFactory
import app.core.SpannableUtils
import app.core.colorOf
import com.alvaza.wifi.pal.R

class RedPackageDetailAlert : CommonAlert() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val coin = intent.getIntExtra("coin", 0)
        tvTitle.text = "红包已到账"
        val span = SpannableString("${coin}金币")
        // spanText is the coin digits at the start of the string. For coin 50 the text is 50金币 and
        // the part to color is 50.
        SpannableUtils.setForegroundColor(span = span, color = colorOf(R.color.alert_red_package_detail_amount_text_color), spanText = "$coin")
        tvContent.text = span
        onOk("开心收下") { finish() }
    }

    companion object {
        fun show(context: Context?, coin: Int, type: Int, from: Int) =
            CommonAlert.launch(context ?: MyFactory.getApplication(), RedPackageDetailAlert::class.java) {
                putExtra("coin", coin)
            }
    }
}
