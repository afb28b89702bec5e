/*
 * Three nullable footer values, none of them mutable.
 */
package com.alvaza.chargebao.bean

data class HomeFooter(
    //提现小额度
    val tip: Int?,
    //提现步值
    val tip_money: Double?,
    val tip_time: Long?,
)
