/*
 * An ad config gives its key and position; AdConfig names the same interface.
 */
package app.core

typealias AdConfig = IMediationConfig

interface IMediationConfig {
    fun getAdKey(): String
    val position: String
}
