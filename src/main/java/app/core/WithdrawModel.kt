package app.core

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.alvaza.chargebao.bean.DailyCoinBean

// The withdraw manager (also WithdrawManager and DailyCoinView); the defaults are the welfare screens' names.
interface WithdrawModel : DailyCoinView {

    // kind 0/1 a mine option, 2 the daily withdraw; type 1 AliPay, 2 WeChat. False while one is running.
    fun withdraw(money: String, kind: Int, type: Int, activity: Activity): Boolean

    fun requestWithdrawList()

    fun requestWithdrawRecords()

    fun requestWithdraw(from: String) = requestDailyWithdraw(from)

    fun requestDailyCoin() = fetchDailyCoin()

    fun canShowDailyWithdrawAlert(): Boolean = isDailyWithdrawAlertDue()

    fun getDailyCoinBean(): DailyCoinBean? = getDailyCoin()

    fun setLastAlertTime(time: Long) = setDailyWithdrawAlertTime(time)

    fun setCashoutStatus(status: Int) = setDailyCashoutStatus(status)

    fun addWithdrawListener(owner: LifecycleOwner, listener: WithdrawListener) = addListener(owner, listener)
}

typealias WithdrawManager = WithdrawModel
