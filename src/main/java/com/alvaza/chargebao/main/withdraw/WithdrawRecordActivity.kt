/*
 * Lists cash-out records. onCreate registers a listener on WithdrawManager and then requests the
 * records, and each callback rebuilds the list from scratch. Registering before the request means
 * a reply that arrives at once still reaches the listener.
 */
package com.alvaza.chargebao.main.withdraw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.MyFactory
import app.core.WithdrawListener
import app.core.WithdrawManager
import com.alvaza.chargebao.bean.WithdrawRecordBean
import com.alvaza.wifi.pal.R

class WithdrawRecordActivity : AppCompatActivity() {

    /**
     * Fetched when the activity object is constructed, before onCreate.
     */
    private val withdrawManager = MyFactory.getInstance().get(WithdrawManager::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        // The activity is passed together with the listener.
        withdrawManager.addListener(this, object : WithdrawListener {
            override fun onWithdrawRecords(list: List<WithdrawRecordBean>?, hasMore: Boolean) {
                showRecords(list.orEmpty())
            }
        })
        withdrawManager.requestWithdrawRecords()
    }

    private fun showRecords(list: List<WithdrawRecordBean>) {
        val container = findViewById<LinearLayout>(R.id.ll_records)
        // Clearing first makes a repeated callback replace the rows instead of appending to them.
        container.removeAllViews()
        // A null or empty list shows the empty hint and no rows.
        findViewById<TextView>(R.id.tv_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        list.forEach { bean ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_withdraw_record, container, false)
            // Null fields show blank. money always gets the 元 suffix, so money 0.3 shows 0.3元 and
            // a null money shows only 元.
            row.findViewById<TextView>(R.id.tv_money).text = "${bean.money.orEmpty()}元"
            row.findViewById<TextView>(R.id.tv_time).text = bean.time.orEmpty()
            row.findViewById<TextView>(R.id.tv_status).text = bean.status.orEmpty()
            container.addView(row)
        }
    }
}
