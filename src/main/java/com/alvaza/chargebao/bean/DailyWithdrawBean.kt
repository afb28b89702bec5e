package com.alvaza.chargebao.bean

// The answer to a daily cash-out: status 0 too few coins, 1 may withdraw money, 2 already withdrawn.
data class DailyWithdrawBean(
    val status: Int?,
    val threshold_coin: Int?,
    val daily_coin: Int?,
    val money: Float?,
)
