package app.core

import android.app.Activity

// Binding an account by authorisation code: bind type 1 WeChat, 2 AliPay.
interface AliPayBindContract : ListenerHolder<AliPayBindView> {
    fun unbindAliPay(c: Int)

    fun handleLoginEntry(activity: Activity, i: Int)
}

// onBindAliPayFailed is also sent after an unbind.
interface AliPayBindView {
    fun onBindAliPaySuccess(c: Int) {}

    fun onBindAliPayFailed(c: Int) {}
}

interface AuthHandler {
    fun setAuthCodeListener(listener: AuthCodeListener)

    fun startLogin(activity: Activity)
}

interface AuthCodeListener {
    fun onAuthCode(authCode: String)
}
