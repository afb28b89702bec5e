package app.core

// The coin balance from the server and the bound accounts (type 1 WeChat, 2 AliPay).
interface GoldManager : ListenerHolder<GoldListener> {

    // Also asks for the withdraw options.
    fun refreshBalance()

    fun getBalance(): Long

    fun setBound(bound: Boolean, type: Int)

    fun isBound(type: Int): Boolean
}
