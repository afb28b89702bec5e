package com.alvaza.chargebao.bean

// A coin bubble on the welfare header. type 1 and 3 are received directly, type 2 opens the lucky gold alert.
data class BubbleBean(
    val id: Int?,
    val type: Int?,
    val coin: Int?,
)
