/*
 * Login entry screen. The Alipay button hands the login to AliPayBindPresenter with entry code 2
 * and closes straight away, without waiting for a result; back just closes.
 */
package com.alvaza.chargebao.main.withdraw

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.AliPayBindPresenter
import com.alvaza.wifi.pal.R

class LoginActivity : AppCompatActivity() {

    /**
     * Created on the first tap of the Alipay button.
     */
    private val presenter by lazy { AliPayBindPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_login_alipay).setOnClickListener {
            presenter.handleLoginEntry(this, 2)
            finish()
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
