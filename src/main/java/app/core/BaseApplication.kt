/*
 * Application base: onCreate registers itself, builds config, then runs initData(true) and
 * initAdSlots.
 */
package app.core

import android.app.Application

class AppConfig(
    val debug: Boolean,
    val host: String,
    val appSecret: String,
    val channel: String,
    val campaign: String,
    val product: String,
    val logEnabled: Boolean
)

abstract class BaseApplication : Application() {

    lateinit var config: AppConfig
        private set

    abstract fun createConfig(): AppConfig

    abstract fun initData(isCold: Boolean)

    abstract fun initAdSlots()

    override fun onCreate() {
        super.onCreate()
        if (FactoryRegistry.application == null) {
            FactoryRegistry.application = this
        }
        // Set before both init calls so that they can read config; reading it before this line
        // throws.
        config = createConfig()
        initData(true)
        initAdSlots()
    }
}
