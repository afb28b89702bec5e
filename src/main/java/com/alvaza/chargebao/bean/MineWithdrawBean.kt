package com.alvaza.chargebao.bean

// One withdraw option of the mine tab: the money, the coins it costs and its withdraw kind (0 or 1).
data class MineWithdrawBean(
    val money: String?,
    val coin: Int?,
    val type: Int?,
)
