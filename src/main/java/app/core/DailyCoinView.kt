package app.core

import com.alvaza.chargebao.bean.DailyCoinBean

interface DailyCoinView : ViewBase, ListenerHolder<DailyWithdrawListener> {
    fun setDailyCashoutStatus(status: Int)

    fun setDailyWithdrawAlertTime(time: Long)

    fun isDailyWithdrawAlertDue(): Boolean

    /**
     * The result is nullable, so callers must handle an absent bean.
     */
    fun getDailyCoin(): DailyCoinBean?

    fun fetchDailyCoin()

    fun requestDailyWithdraw(from: String)
}
