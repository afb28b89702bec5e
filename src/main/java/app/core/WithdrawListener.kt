/*
 * Every event has an empty default body, so a listener overrides only the events it needs.
 * DailyWithdrawListener names the same interface, and WithdrawModel registers listeners against a
 * LifecycleOwner.
 */
package app.core

import com.alvaza.chargebao.bean.DailyCoinBean
import com.alvaza.chargebao.bean.DailyWithdrawBean
import com.alvaza.chargebao.bean.MineWithdrawBean
import com.alvaza.chargebao.bean.WithdrawRecordBean

// Hears the withdraw manager; kind in onWithdrawResult is the withdraw kind asked for.
interface WithdrawListener {

    fun onDailyCoin(dailyCoinBean: DailyCoinBean) {}

    fun onDailyWithdraw(dailyWithdrawBean: DailyWithdrawBean, from: String) {}

    fun onWithdrawList(list: ArrayList<MineWithdrawBean>?) {}

    fun onWithdrawRecords(list: List<WithdrawRecordBean>?, hasMore: Boolean) {}

    fun onWithdrawResult(success: Boolean, money: String, detail: String?, kind: Int, isShort: Boolean) {}
}

typealias DailyWithdrawListener = WithdrawListener
