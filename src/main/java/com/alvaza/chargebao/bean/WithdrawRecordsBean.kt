package com.alvaza.chargebao.bean

// A page of withdraw records and whether more follow.
data class WithdrawRecordsBean(
    val list: List<WithdrawRecordBean>?,
    val has_more: Boolean?,
)
