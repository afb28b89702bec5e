package com.alvaza.chargebao.bean

// The coins granted by a receive, and the id of the coin record the server wrote for it.
data class ReceiveGoldBean(
    val coin: Int?,
    val coin_detail_id: Int?,
)
