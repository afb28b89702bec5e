package com.alvaza.chargebao.bean

// The backend's envelope: code 0 means success, msg explains a failure, data is the payload.
data class BaseBean<T>(
    val code: Int,
    val msg: String?,
    val data: T?,
)
