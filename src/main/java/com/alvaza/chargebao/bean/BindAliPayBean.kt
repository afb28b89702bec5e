package com.alvaza.chargebao.bean

// status 1 means the bind (or unbind) was done.
data class BindAliPayBean(
    val status: Int?,
)
