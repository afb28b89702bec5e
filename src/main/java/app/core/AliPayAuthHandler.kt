package app.core

import android.app.Activity

// Stands in for the AliPay SDK's sign-in, which can't be had: hands a fixed code at once, as a finished sign-in would.
class AliPayAuthHandler : AuthHandler {

    private var listener: AuthCodeListener? = null

    override fun setAuthCodeListener(listener: AuthCodeListener) {
        this.listener = listener
    }

    override fun startLogin(activity: Activity) {
        listener?.onAuthCode("stand_in_auth_code")
    }
}
