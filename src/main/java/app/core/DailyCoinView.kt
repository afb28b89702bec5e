/*
 * Declares a view contract that holds cashout status and alert timing, exposes daily coins and
 * issues coin and withdraw requests.
 */
package app.core

import com.alvaza.chargebao.bean.DailyCoinBean

interface DailyCoinView : ViewBase, ListenerHolder<DailyWithdrawListener> {
    fun setCashoutStatus(status: Int)

    fun setLastAlertTime(time: Long)

    fun canShowDailyWithdrawAlert(): Boolean

    fun getDailyCoin(): DailyCoinBean?

    fun requestDailyCoin()

    fun requestWithdraw(from: String)
}
