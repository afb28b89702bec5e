/*
 * Daily video counts; only done_times is mutable, while total_times is fixed.
 */
package com.alvaza.chargebao.bean

data class InspireVideo(
    //每天观看激励视频次数
    val total_times: Int?,
    //已经观看次数
    var done_times: Int?,
)
