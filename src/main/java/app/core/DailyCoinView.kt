package app.core

import com.alvaza.chargebao.bean.DailyCoinBean

interface DailyCoinView : ViewBase, ListenerHolder<DailyWithdrawListener> {
    fun setCoins(coins: Int)

    fun setLastClaimTime(time: Long)

    fun isLoggedIn(): Boolean

    /**
     * The result is nullable, so callers must handle an absent bean.
     */
    fun getDailyCoin(): DailyCoinBean?

    fun fetchDailyCoin()

    fun requestDailyWithdraw(from: String)
}
