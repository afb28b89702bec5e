/*
 * Full-screen confirmation activity for forgetting a saved network, opened and closed without
 * transition animation. Showing the screen and each button press are logged through
 * StatisticsAgent.logForgetEvent. Cancel only finishes. Confirm opens the system Wi-Fi settings
 * through WifiHelper, finishes, and broadcasts finish_wifi_info_activity, so a WifiInfoActivity
 * that registered for that action closes as well.
 */
package cm.wifi.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.core.BaseActivity
import app.core.StatisticsAgent
import app.core.ViewClickAgent
import app.core.WifiHelper
import com.alvaza.wifi.pal.R

class WifiForgetDialog : BaseActivity(R.layout.dialog_wifi_forget) {

    companion object {
        fun start(context: AppCompatActivity) {
            val intent = Intent(context, WifiForgetDialog::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            // Zero resources for both directions turn off the opening animation; finish does the
            // same when closing.
            context.overridePendingTransition(0, 0)
        }
    }

    override fun finish() {
        overridePendingTransition(0, 0)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stretches the window to full width and height, so the screen covers the whole display.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        StatisticsAgent.logForgetEvent("show", objValue = "")
    }

    override fun initView() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            ViewClickAgent.onClick(it)
            StatisticsAgent.logForgetEvent("click", objValue = "cancel")
            this@WifiForgetDialog.finish()
        }

        findViewById<View>(R.id.tv_sure).setOnClickListener {
            ViewClickAgent.onClick(it)
            StatisticsAgent.logForgetEvent("click", objValue = "permission")
            WifiHelper.openWifiSettings()
            this@WifiForgetDialog.finish()
            // The broadcast is sent after finish; it reaches WifiInfoActivity's FinishBroadcast
            // while that receiver is still registered.
            sendBroadcast(Intent("finish_wifi_info_activity"))
        }
    }

}
