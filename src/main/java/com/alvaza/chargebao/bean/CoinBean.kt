/*
 * Nullable coin amounts for the clean, boost, battery and cool features.
 */
package com.alvaza.chargebao.bean

data class CoinBean(
    //垃圾清理使用分数
    val clean: Int?,
    val boost: Int?,
    //快速充电消耗分数
    val battery: Int?,
    //快速降温消耗分数
    val cool: Int?,
)
