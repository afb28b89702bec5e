package com.alvaza.chargebao.bean

// The coin balance, its money text and the bound pay accounts (1 bound, 0 not).
data class GoldBean(
    val coin: Long?,
    val money: String?,
    val bind_wechat: Int?,
    val bind_alipay: Int?,
)
