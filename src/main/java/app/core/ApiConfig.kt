package app.core

// The backend's base URL: the app config's host, or the system property app.api.base (e.g. http://127.0.0.1:8080).
object ApiConfig {

    const val BASE_PROPERTY = "app.api.base"

    @JvmStatic
    val baseUrl: String
        get() {
            val base = System.getProperty(BASE_PROPERTY)
            if (!base.isNullOrEmpty()) return base.trimEnd('/')
            val host = try {
                (FactoryRegistry.application as? BaseApplication)?.config?.host
            } catch (e: Exception) {
                null
            }
            return "http://" + (if (host.isNullOrEmpty()) "api1.example" else host)
        }

    @JvmStatic
    fun url(path: String): String = baseUrl + path

    // Bind type 1 (WeChat).
    @JvmStatic
    fun getBindWeChatUrl(): String = url("/api/user/bind_wechat")

    // Every other bind type (AliPay).
    @JvmStatic
    fun getBindAliPayUrl(): String = url("/api/user/bind_alipay")
}
