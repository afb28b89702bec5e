package com.alvaza.chargebao.bean

// Today's coins against the daily withdraw threshold. daily_cashout_status: 0 below the threshold, 1 reached, 2 already withdrawn today.
data class DailyCoinBean(
    val threshold_coin: Int?,
    val daily_coin: Int?,
    val daily_cashout_status: Int?,
)
