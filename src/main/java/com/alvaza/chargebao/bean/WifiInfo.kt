/*
 * Holds one nullable Long and three nullable Int values.
 */
package com.alvaza.chargebao.bean

data class WifiInfo(
    val speed_time: Long?,
    val unreceive_coin: Int?,
    val single_receive_coin: Int?,
    val upper_limit: Int?
)
