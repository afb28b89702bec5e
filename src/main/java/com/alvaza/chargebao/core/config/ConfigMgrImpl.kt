package com.alvaza.chargebao.core.config

import app.core.ApiManager
import app.core.ConfigManager
import app.core.ICloudConfig
import app.core.IConfigMgr
import app.core.ResultHelper
import app.core.SpHelper
import app.core.SpUtils
import app.core.StartupConfig
import com.google.gson.reflect.TypeToken
import app.core.WithdrawConfig
import com.alvaza.chargebao.bean.BaseBean
import com.google.gson.Gson
import com.google.gson.JsonObject

// The switches are read from the applied cloud config JSON, each with its default.
class ConfigMgrImpl : ConfigManager, IConfigMgr, ICloudConfig, StartupConfig, WithdrawConfig {

    private var values = JsonObject()
    private var sceneReady = false
    private var startupDelay = 0L

    private fun flag(key: String, def: Boolean): Boolean =
        values.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: def

    override val isSimpleMode get() = flag("simple_mode", false)
    override val isFloatHidden get() = flag("float_hidden", false)
    override val isBaiduNewsEnabled get() = flag("baidu_news", false)
    override val newsTag: String get() = values.get("news_tag")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    override fun hasScrapingCard() = flag("scraping_card", false)

    override fun hasBigWheel() = flag("big_wheel", false)

    override fun isGameEnabled() = flag("game_enabled", true)

    override fun isDailyWithdrawEnabled() = flag("daily_withdraw", true)

    override fun isTaskEnabled() = flag("tool_task", true)

    override fun shouldRemoveBattery() = flag("remove_battery", false)

    override fun isWarnEnabled() = flag("withdraw_warn", true)

    override fun getWithdrawTag(): String = values.get("withdraw_tag")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    // The config stored from an earlier answer (null before the first); each call also asks the
    // server for its current config and stores it for the next start.
    override fun getJsonConfig(): String? {
        val api = ApiManager.instance
        api.request(api.cloudConfigUrl(), emptyMap(), object : TypeToken<BaseBean<JsonObject>>() {}) { result ->
            if (!ResultHelper.isFailed(result)) result?.data?.let { SpHelper.put("config_json", it.toString()) }
        }
        return SpUtils.getString("config_json", "").ifEmpty { null }
    }

    override fun setSceneReady(ready: Boolean) {
        sceneReady = ready
    }

    override fun refresh() {
        values = JsonObject()
    }

    // A JSON object's keys replace those applied before; anything else is ignored.
    override fun applyJson(json: String) {
        val obj = try {
            Gson().fromJson(json, JsonObject::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        obj.entrySet().forEach { values.add(it.key, it.value) }
    }

    override fun getConfigJson(): String = values.toString()

    override fun setDelay(delay: Long) {
        startupDelay = delay
    }
}
