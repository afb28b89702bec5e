/*
 * Check-in state, each field nullable; only the two red packet fields are mutable.
 */
package com.alvaza.chargebao.bean

data class CheckInInfo(
    //已签到天数
    val checkined_days: Int?,
    //签到现有积分
    val general_coin: Int?,
    val protect_time: Long?,
    //最后一次领取时间
    val last_time: Long?,
    var seventh_red_packet: Int?,
    val surplus_times: Int?,
    var third_red_packet: Int?,
)
