/*
 * Binds and unbinds a payout account through server requests and tells registered views when
 * either succeeds. At construction one auth handler is stored under bind type 2 and given a
 * callback, so an auth code it produces flows back into bindAliPay together with that type.
 * handleLoginEntry starts the flow from LoginActivity. Both requests parse the reply with Gson.
 * Only a data status of 1 updates GoldManager, shows a toast and notifies listeners.
 */
package app.core

import android.app.Activity
import cm.lib.core.im.CMObserver
import com.alvaza.chargebao.bean.BaseBean
import com.alvaza.chargebao.bean.BindAliPayBean
import com.alvaza.chargebao.main.withdraw.LoginActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.HashMap

class AliPayBindPresenter : CMObserver<AliPayBindView>(), AliPayBindContract {

    /**
     * Carries the map entry as well as the presenter, so each auth code reaches bindAliPay with
     * the bind type the handler was stored under.
     */
    private class AuthCodeCallback(
        private val entry: Map.Entry<Int, AuthHandler>,
        private val presenter: AliPayBindPresenter
    ) : AuthCodeListener {
        override fun onAuthCode(authCode: String) {
            // The entry key is the bind type, so the handler stored under 2 yields
            // bindAliPay(code, 2).
            presenter.bindAliPay(authCode, entry.key)
        }
    }

    // 授权处理器，key 为绑定类型
    private val handlers = HashMap<Int, AuthHandler>()

    init {
        // Only key 2 is filled, so any other bindType finds no handler later and handleLoginEntry
        // does nothing for it inside LoginActivity.
        handlers[2] = MyFactory.getInstance().createInstance(AuthHandler::class.java, AliPayAuthHandler::class.java)
        // Listeners are attached once, here, so only handlers already in the map when the
        // constructor runs receive a callback.
        handlers.forEach { entry ->
            entry.value.setAuthCodeListener(
                AuthCodeCallback(
                    entry,
                    this
                )
            )
        }
    }


    /**
     * 根据绑定类型调用对应的接口进行绑定操作
     * @param authCode 授权码
     * @param bindType 绑定类型
     */
    private fun bindAliPay(authCode: String, bindType: Int) {
        // 接口地址
        val url = if (bindType == 1) ApiConfig.getBindWeChatUrl() else ApiConfig.getBindAliPayUrl()

        // 构造请求参数
        val params = mapOf(
            "oauth_code" to authCode,
            "type" to 1
        )


        // The URL is the WeChat bind address when bindType is 1 and the AliPay one otherwise, so
        // bindType 2 uses getBindAliPayUrl(). The type parameter is 1 here, while unbindAliPay
        // sends 0.
        request(url, params) { result ->
            // 使用Gson解析数据
            val bindAliPayResponse = try {
                // A missing buffer becomes an empty body and is then handled like a reply that
                // can't be parsed.
                val responseBody = if (result.buffer == null) "" else String(result.buffer, Charsets.UTF_8)
                if (responseBody.isEmpty()) {
                    null
                } else {
                    // The TypeToken subclass keeps the full generic type BaseBean<BindAliPayBean>
                    // at runtime, so Gson builds a BindAliPayBean for data rather than a map.
                    val bindAliPayType = BindAliPayCallback.BindAliPayTypeToken().type
                    Gson().fromJson<BaseBean<BindAliPayBean>>(responseBody, bindAliPayType)
                }
            } catch (e: Exception) {
                // Any parse error yields null, so a malformed reply ends the callback with no
                // toast and no listener call.
                null
            }

            bindAliPayResponse?.let {
                // A null data or any status other than 1 also ends quietly, so views only ever
                // hear about success.
                if (bindAliPayResponse.data?.status == 1) {
                    // The bound flag is stored for bindType before the view is told.
                    MyFactory.getInstance().createInstance(GoldManager::class.java).setBound(true, bindType)
                    showToast("绑定成功")
                    notifyListeners {
                        it.onBindAliPaySuccess(bindType)
                    }
                }
            }


        }
    }

    /**
     * Holds the type token used to parse the bind reply.
     */
    private class BindAliPayCallback {
        class BindAliPayTypeToken : TypeToken<BaseBean<BindAliPayBean>>()
    }

    /**
     * Its token describes the same BaseBean<BindAliPayBean> shape as the bind token.
     */
    private class UnbindAliPayCallback {
        class UnbindAliPayTypeToken : TypeToken<BaseBean<BindAliPayBean>>()
    }

    /**
     * Unbinding posts an empty oauth_code with type 0 to the same URL that bindAliPay would choose
     * for this bindType.
     */
    override fun unbindAliPay(bindType: Int) {
        // 接口地址
        val url = if (bindType == 1) ApiConfig.getBindWeChatUrl() else ApiConfig.getBindAliPayUrl()
        // 构造请求参数
        val params = mapOf(
            "oauth_code" to "",
            "type" to 0
        )


        request(url, params) { result ->
            // 使用Gson解析数据
            val bindAliPayResponse = try {
                val responseBody = if (result.buffer == null) "" else String(result.buffer, Charsets.UTF_8)
                if (responseBody.isEmpty()) {
                    null
                } else {
                    val unbindAliPayType = UnbindAliPayCallback.UnbindAliPayTypeToken().type
                    Gson().fromJson<BaseBean<BindAliPayBean>>(responseBody, unbindAliPayType)
                }
            } catch (e: Exception) {
                null
            }

            // A null or unparseable reply skips everything below, exactly as in binding.
            bindAliPayResponse?.let {
                if (bindAliPayResponse.data?.status == 1) {
                    // Clears the bound flag for bindType, but only when the server returns status 1.
                    MyFactory.getInstance().createInstance(GoldManager::class.java).setBound(false, bindType)
                    // 通知视图层解绑结果
                    showToast("解绑成功")
                    // Listeners receive the same bindType that was passed in, so a view can tell
                    // which account was unbound.
                    notifyListeners {
                        it.onUnbindAliPaySuccess(bindType)
                    }
                }
            }


        }
    }

    /**
     * Outside LoginActivity the user is first sent to LoginActivity; inside it, the handler for
     * bindType starts authorisation.
     */
    override fun handleLoginEntry(activity: Activity, bindType: Int) {
        if (activity is LoginActivity) {
            handlers[bindType]?.startLogin(activity)
        } else {
            LoginActivity.start(activity)
        }
    }
}
