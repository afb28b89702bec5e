package app.core

import android.app.Activity

// Binding an account by authorisation code: bind type 1 WeChat, 2 AliPay.
interface AliPayBindContract : ListenerHolder<AliPayBindView> {
    fun unbindAliPay(bindType: Int)

    fun handleLoginEntry(activity: Activity, bindType: Int)
}

// onUnbindAliPaySuccess is sent after an unbind.
interface AliPayBindView {
    fun onBindAliPaySuccess(bindType: Int) {}

    fun onUnbindAliPaySuccess(bindType: Int) {}
}

interface AuthHandler {
    fun setAuthCodeListener(listener: AuthCodeListener)

    fun startLogin(activity: Activity)
}

interface AuthCodeListener {
    fun onAuthCode(authCode: String)
}
