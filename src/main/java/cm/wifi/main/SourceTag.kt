/*
 * Gives the constant source tag "wifi" on every call.
 */
package cm.wifi.main

internal fun getSourceTag(): String = "wifi"
