/*
 * Caches the coin balance and which pay accounts are bound. refreshBalance fills the bound map
 * under key 1 for bind_wechat and key 2 for bind_alipay. Listeners get the balance with the
 * server's money text, or a MoneyFormatter text when the server sends none.
 */
package com.alvaza.chargebao.core.gold

import app.core.ApiManager
import app.core.GoldListener
import app.core.GoldManager
import app.core.MoneyFormatter
import app.core.MyFactory
import app.core.ResultHelper
import com.google.gson.reflect.TypeToken
import app.core.WithdrawManager
import cm.lib.core.im.CMObserver
import com.alvaza.chargebao.bean.BaseBean
import com.alvaza.chargebao.bean.GoldBean

class GoldMgrImpl : CMObserver<GoldListener>(), GoldManager {

    private var balance = 0L
    private val bound = HashMap<Int, Boolean>()

    override fun refreshBalance() {
        ApiManager.instance.request(ApiManager.instance.balanceUrl(), emptyMap(), object : TypeToken<BaseBean<GoldBean>>() {}) { result ->
            ResultHelper.onSuccess(result, "") {
                val data = result?.data ?: return@onSuccess
                balance = data.coin ?: 0L
                data.bind_wechat?.let { bound[1] = it == 1 }
                data.bind_alipay?.let { bound[2] = it == 1 }
                val money = data.money ?: MoneyFormatter.format(balance)
                notifyListeners { it.onBalanceChanged(balance, money) }
            }
        }
        // This runs on every refresh, right after the balance request is sent, without waiting for
        // its answer.
        MyFactory.getInstance().createInstance(WithdrawManager::class.java).requestWithdrawList()
    }

    override fun getBalance() = balance

    override fun setBound(bound: Boolean, type: Int) {
        this.bound[type] = bound
    }

    /**
     * A type never reported counts as not bound.
     */
    override fun isBound(type: Int) = bound[type] == true
}
