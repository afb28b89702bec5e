/*
 * Holds six nullable strings; any of them may be missing.
 */
package com.alvaza.chargebao.bean

data class UrlBean(
    val cy: String?,
    val dzp: String?,
    val txgz: String?,
    val ysxy: String?,
    val yhxy: String?,
    val ggk: String?
)
