/*
 * Builds backend URLs on ApiConfig's base and runs requests through HttpClient. request decodes
 * the response bytes as UTF-8 JSON with Gson into the BaseBean type that the TypeToken names. It
 * hands the callback null when there is no body or when parsing throws.
 */
package app.core

import com.alvaza.chargebao.bean.BaseBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// The backend's URLs, and requests whose answer is parsed into a BaseBean (null on failure), on the main thread.
class ApiManager private constructor() {

    companion object {
        @JvmStatic
        val instance: ApiManager by lazy { ApiManager() }
    }

    fun chargeConfigUrl() = ApiConfig.url("/api/charge/config")

    fun bubbleUrl() = ApiConfig.url("/api/charge/bubbles")

    fun taskListUrl() = ApiConfig.url("/api/charge/tasks")

    fun receiveGoldUrl() = ApiConfig.url("/api/charge/receive_gold")

    fun balanceUrl() = ApiConfig.url("/api/user/balance")

    fun withdrawListUrl() = ApiConfig.url("/api/withdraw/list")

    fun withdrawRecordsUrl() = ApiConfig.url("/api/withdraw/records")

    fun withdrawUrl() = ApiConfig.url("/api/withdraw/apply")

    fun dailyCoinUrl() = ApiConfig.url("/api/withdraw/daily_coin")

    fun dailyWithdrawUrl() = ApiConfig.url("/api/withdraw/daily")

    fun updateUrl() = ApiConfig.url("/api/app/update")

    fun cloudConfigUrl() = ApiConfig.url("/api/app/config")

    fun <T> request(url: String, params: Map<String, Any?>, holder: TypeToken<BaseBean<T>>, callback: (BaseBean<T>?) -> Unit) {
        HttpClient.request(url, params) { r ->
            val result: BaseBean<T>? = try {
                // holder.type carries the T that erasure hides, so Gson can build nested T values
                // instead of generic maps.
                if (r.buffer == null) null else Gson().fromJson<BaseBean<T>>(String(r.buffer, Charsets.UTF_8), holder.type)
            } catch (e: Exception) {
                null
            }
            callback(result)
        }
    }
}
