package com.alvaza.chargebao.core.coin

import android.text.format.DateUtils
import app.core.MyFactory
import app.core.PrefsHelper
import app.core.SignInModel
import app.core.UrlManager

// Offered once a day while the config's check-in says today is not signed.
class SignInModelImpl : SignInModel {
    override fun shouldShowSignIn(): Boolean {
        val checkin = MyFactory.getInstance().createInstance(UrlManager::class.java).getCheckin() ?: return false
        if (DateUtils.isToday(checkin.last_time ?: 0L) || DateUtils.isToday(PrefsHelper.getLong("sign_in_alert_time", 0L))) {
            return false
        }
        PrefsHelper.putLong("sign_in_alert_time", System.currentTimeMillis())
        return true
    }
}
