package com.alvaza.chargebao.bean

// A task row. type 99 is a section title, 11..14 the tool tasks, 1..3 the server's tasks.
data class TaskBean(
    val id: Long?,
    val title: String?,
    val sub_title: String?,
    val icon_url: String?,
    val label: String?,
    val button_txt: String?,
    val type: Int?,
    val jump_url: String?,
)
