/*
 * Told of the coin balance after it changes, with a money amount as text.
 */
package app.core

interface GoldListener {
    fun onBalanceChanged(newBalance: Long, money: String)
}
