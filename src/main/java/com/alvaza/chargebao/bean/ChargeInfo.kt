/*
 * Charge settings, each nullable; only unreceive_coin is mutable.
 */
package com.alvaza.chargebao.bean

data class ChargeInfo(
    val charge_speed_time: Long?,
    //每次充电领取
    val single_receive_coin: Int?,
    //未领取充电分数次
    var unreceive_coin: Int?,
)
