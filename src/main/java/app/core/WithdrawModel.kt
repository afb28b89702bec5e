package app.core

import android.app.Activity
import androidx.lifecycle.LifecycleOwner

// The withdraw manager (also WithdrawManager and DailyCoinView).
interface WithdrawModel : DailyCoinView {

    // kind 0/1 a mine option, 2 the daily withdraw; type 1 AliPay, 2 WeChat. False while one is running.
    fun withdraw(money: String, kind: Int, type: Int, activity: Activity): Boolean

    fun requestWithdrawList()

    fun requestWithdrawRecords()

    fun addWithdrawListener(owner: LifecycleOwner, listener: WithdrawListener) = addListener(owner, listener)
}

typealias WithdrawManager = WithdrawModel
