/*
 * Checks for app updates and tells UpdateListeners the outcome; it also keeps the requested and
 * enabled flags. checkUpdate sends the installed version code together with the caller's from.
 * Listeners get code -1 on failure, 1 when update info came back, and 0 when the call succeeded
 * without data. isUpdateEnabled allows a show only once 24 hours have passed since
 * markUpdateShown.
 */
package com.alvaza.chargebao.core.logic

import android.content.Intent
import app.core.ApiManager
import app.core.ChargeLogic
import app.core.LogicManager
import app.core.LogicModel
import app.core.LogicService
import app.core.MyFactory
import app.core.PrefsHelper
import app.core.ResultHelper
import com.google.gson.reflect.TypeToken
import app.core.UpdateInfo
import app.core.UpdateListener
import cm.lib.core.im.CMObserver
import com.alvaza.chargebao.bean.BaseBean

class LogicMgrImpl : CMObserver<UpdateListener>(), LogicManager, LogicModel, LogicService, ChargeLogic {

    private var requested = false
    private var enabled = true

    override fun isRequested() = requested

    override fun setRequested(requested: Boolean) {
        this.requested = requested
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    // The key MainActivity.onNewIntent reads too.
    override fun dispatchIntent(intent: Intent?) = intent?.getBooleanExtra("extra_request_config", false) == true

    override fun checkUpdate(from: Int) {
        val version = try {
            val app = MyFactory.getApplication()
            // If the package lookup fails, version 0 is sent.
            app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        } catch (e: Exception) {
            0L
        }
        val params = mapOf("version_code" to version, "from" to from)
        ApiManager.instance.request(ApiManager.instance.updateUrl(), params, object : TypeToken<BaseBean<UpdateInfo>>() {}) { result ->
            val code = if (ResultHelper.isFailed(result)) -1 else if (result?.data != null) 1 else 0
            notifyListeners { it.onResult(result?.data, code) }
        }
    }

    /**
     * The window is 24 * 3600 * 1000 = 86,400,000 ms. With nothing stored the time is 0, so the
     * first check passes.
     */
    override fun isUpdateEnabled() =
        System.currentTimeMillis() - PrefsHelper.getLong("update_shown_time", 0L) >= 24 * 3600 * 1000L

    override fun markUpdateShown() {
        PrefsHelper.putLong("update_shown_time", System.currentTimeMillis())
    }
}
