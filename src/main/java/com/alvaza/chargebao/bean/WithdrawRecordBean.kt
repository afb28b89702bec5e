package com.alvaza.chargebao.bean

// One past withdrawal, with display texts for its time and status.
data class WithdrawRecordBean(
    val money: String?,
    val time: String?,
    val status: String?,
)
