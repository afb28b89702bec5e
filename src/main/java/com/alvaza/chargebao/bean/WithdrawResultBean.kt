package com.alvaza.chargebao.bean

// The money withdrawn and a text saying where it went.
data class WithdrawResultBean(
    val money: String?,
    val detail: String?,
)
