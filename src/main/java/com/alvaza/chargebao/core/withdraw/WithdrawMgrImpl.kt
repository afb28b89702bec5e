/*
 * Calls the withdraw endpoints and passes each answer to WithdrawListeners on the main thread. It
 * caches the last daily coin answer and the cash-out status. Together with a stored alert time,
 * these decide whether the daily withdraw alert may show. withdraw lets one request run at a time,
 * and a successful one refreshes the gold balance and the daily coin.
 */
package com.alvaza.chargebao.core.withdraw

import android.app.Activity
import app.core.ApiManager
import app.core.GoldManager
import app.core.MyFactory
import app.core.PrefsHelper
import app.core.ResultHelper
import com.google.gson.reflect.TypeToken
import app.core.WithdrawListener
import app.core.WithdrawModel
import app.core.showToast
import cm.lib.core.im.CMObserver
import com.alvaza.chargebao.bean.BaseBean
import com.alvaza.chargebao.bean.DailyCoinBean
import com.alvaza.chargebao.bean.DailyWithdrawBean
import com.alvaza.chargebao.bean.MineWithdrawBean
import com.alvaza.chargebao.bean.WithdrawRecordsBean
import com.alvaza.chargebao.bean.WithdrawResultBean
import java.text.SimpleDateFormat
import java.util.Locale

// (DateUtils.isToday(0) is true under Robolectric's android-all.)
internal fun isToday(time: Long): Boolean {
    // Both times are formatted as yyyyMMdd in the device's default time zone. So 23:59 and 00:01
    // the next day differ, while two times on one day match. Time 0 falls on a past day.
    val day = SimpleDateFormat("yyyyMMdd", Locale.US)
    return day.format(time) == day.format(System.currentTimeMillis())
}

class WithdrawMgrImpl : CMObserver<WithdrawListener>(), WithdrawModel {

    private var dailyCoinBean: DailyCoinBean? = null
    private var cashoutStatus = 0
    /**
     * Set before a withdraw request goes out and cleared in its callback, whether it succeeded or
     * failed.
     */
    private var withdrawing = false

    // The cash-out status as the welfare page stored it.
    override fun setCashoutStatus(status: Int) {
        cashoutStatus = status
    }

    override fun setLastAlertTime(time: Long) {
        PrefsHelper.putLong("daily_withdraw_alert_time", time)
    }

    // The daily withdraw alert: once a day, with a daily coin known and today's cash-out not done.
    override fun canShowDailyWithdrawAlert(): Boolean =
        dailyCoinBean != null && cashoutStatus != 2 && !isToday(PrefsHelper.getLong("daily_withdraw_alert_time", 0L))

    override fun getDailyCoin() = dailyCoinBean

    // Asks for today's daily coin.
    override fun requestDailyCoin() {
        ApiManager.instance.request(ApiManager.instance.dailyCoinUrl(), emptyMap(), object : TypeToken<BaseBean<DailyCoinBean>>() {}) { result ->
            val bean = result?.data
            // A failed or empty answer keeps the earlier dailyCoinBean and notifies no one.
            if (!ResultHelper.isFailed(result) && bean != null) {
                dailyCoinBean = bean
                notifyListeners { it.onDailyCoin(bean) }
            }
        }
    }

    // Asks for today's cash-out on behalf of page from.
    override fun requestWithdraw(from: String) {
        ApiManager.instance.request(ApiManager.instance.dailyWithdrawUrl(), mapOf("from" to from), object : TypeToken<BaseBean<DailyWithdrawBean>>() {}) { result ->
            val bean = result?.data
            if (ResultHelper.isFailed(result) || bean == null) {
                // The toast text comes from ResultHelper.errorMessage for the result code (0 when
                // there is no result), with the fixed network-failure text passed in. Listeners
                // hear nothing.
                ResultHelper.errorMessage(result?.code ?: 0, "网络请求失败，请检查手机网络").showToast()
            } else {
                notifyListeners { it.onDailyWithdraw(bean, from) }
            }
        }
    }

    override fun withdraw(money: String, kind: Int, type: Int, activity: Activity): Boolean {
        // A second call while one is in flight returns false and sends nothing. A return of true
        // means a request was sent, not that it succeeded.
        if (withdrawing) return false
        withdrawing = true
        val params = mapOf("money" to money, "kind" to kind, "type" to type)
        ApiManager.instance.request(ApiManager.instance.withdrawUrl(), params, object : TypeToken<BaseBean<WithdrawResultBean>>() {}) { result ->
            withdrawing = false
            val success = !ResultHelper.isFailed(result)
            val isShort = result?.code == ResultHelper.CODE_COIN_SHORT
            // Falls back to the requested money when the answer has none. isShort is true only for
            // ResultHelper.CODE_COIN_SHORT.
            notifyListeners { it.onWithdrawResult(success, result?.data?.money ?: money, result?.data?.detail, kind, isShort) }
            if (success) {
                // After a success, the balance and today's daily coin are fetched again, and each
                // answer reaches its own listeners.
                MyFactory.getInstance().createInstance(GoldManager::class.java).refreshBalance()
                requestDailyCoin()
            }
        }
        return true
    }

    override fun requestWithdrawList() {
        ApiManager.instance.request(ApiManager.instance.withdrawListUrl(), emptyMap(), object : TypeToken<BaseBean<ArrayList<MineWithdrawBean>>>() {}) { result ->
            ResultHelper.onSuccess(result, "") { notifyListeners { it.onWithdrawList(result?.data) } }
        }
    }

    override fun requestWithdrawRecords() {
        // A missing has_more counts as false.
        ApiManager.instance.request(ApiManager.instance.withdrawRecordsUrl(), emptyMap(), object : TypeToken<BaseBean<WithdrawRecordsBean>>() {}) { result ->
            ResultHelper.onSuccess(result, "") { notifyListeners { it.onWithdrawRecords(result?.data?.list, result?.data?.has_more == true) } }
        }
    }
}
