package com.alvaza.chargebao.core.coin

import app.core.MyFactory
import app.core.PrefsHelper
import app.core.SignInModel
import app.core.UrlManager
import com.alvaza.chargebao.core.withdraw.isToday

// Offered once a day while the config's check-in says today is not signed.
class SignInModelImpl : SignInModel {
    override fun shouldShowSignIn(): Boolean {
        val checkin = MyFactory.getInstance().createInstance(UrlManager::class.java).getCheckin() ?: return false
        if (isToday(checkin.last_time ?: 0L) || isToday(PrefsHelper.getLong("sign_in_alert_time", 0L))) {
            return false
        }
        PrefsHelper.putLong("sign_in_alert_time", System.currentTimeMillis())
        return true
    }
}
