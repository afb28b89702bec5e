package com.alvaza.chargebao.bean

/**
 * 工具任务
 */
data class ToolTaskBean(
    val coin_config: CoinBean?,
    val protect_time: Int?
)
