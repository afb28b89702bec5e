/*
 * Two withdraw settings, which bindCharge serves from the shared ConfigMgrImpl.
 */
package app.core

interface WithdrawConfig {
    fun isWarnEnabled(): Boolean

    fun getWithdrawTag(): String
}
