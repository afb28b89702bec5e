/*
 * Config sections, all nullable; newer_red is the only mutable field.
 */
package com.alvaza.chargebao.bean

data class ChargeConfigBean(
    val charge: ChargeInfo?,
    val wifi: WifiInfo?,
    val checkin: CheckInInfo?,
    var newer_red: Int?,
    val home_footer: HomeFooter?,
    val inspire_video: InspireVideo?,
    val url: UrlBean?,
    val tool_task: ToolTaskBean?,
)
