/*
 * Shows the amount and detail of a completed cash-out. start passes both as extras, and the done
 * and back buttons both just close.
 */
package com.alvaza.chargebao.main.withdraw

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alvaza.wifi.pal.R

class WithdrawSuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_success)
        // Money 0.3 shows 0.3元; a null detail shows blank.
        findViewById<TextView>(R.id.tv_money).text = "${intent.getStringExtra("money").orEmpty()}元"
        findViewById<TextView>(R.id.tv_detail).text = intent.getStringExtra("detail").orEmpty()
        findViewById<TextView>(R.id.tv_done).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
    }

    companion object {
        fun start(context: Context, money: String, detail: String?) {
            Intent(context, WithdrawSuccessActivity::class.java).apply {
                // A non-Activity context needs a new task to start an activity.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("money", money)
                putExtra("detail", detail)
                context.startActivity(this)
            }
        }
    }
}
