/*
 * Keeps the charge screen's server data and notifies ChargeObserver listeners when it changes.
 * Config, task and bubble responses arrive through ExposureReporter callbacks, are parsed from
 * UTF-8 JSON into BaseBean wrappers and, when ResultHelper accepts them, cached in fields that the
 * getters read. Until a response is cached, those getters return null or an empty list. Callers
 * can also register callbacks keyed by priority and tied to a LifecycleOwner; triggerRemove runs
 * only the highest-priority one, and only when its owner is resumed.
 */
package com.alvaza.chargebao.core.charge

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.core.ApiManager
import app.core.BubbleType
import app.core.ChargeLogic
import app.core.ChargeObserver
import app.core.ChargeService
import app.core.CMLibFactory
import app.core.CMLogicFactory
import app.core.ConfigManager
import app.core.CountdownTimer
import app.core.ExposureReporter
import app.core.MyFactory
import app.core.PrefsHelper
import app.core.ResultHelper
import app.core.TickCallback
import com.google.gson.reflect.TypeToken
import app.core.UrlManager
import app.core.getString
import app.core.showToast
import cm.lib.core.im.CMObserver
import com.alvaza.chargebao.bean.BaseBean
import com.alvaza.chargebao.bean.BubbleBean
import com.alvaza.chargebao.bean.ChargeConfigBean
import com.alvaza.chargebao.bean.ChargeInfo
import com.alvaza.chargebao.bean.CheckInInfo
import com.alvaza.chargebao.bean.InspireVideo
import com.alvaza.chargebao.bean.ReceiveGoldBean
import com.alvaza.chargebao.bean.TaskBean
import com.alvaza.chargebao.bean.ToolTaskBean
import com.alvaza.chargebao.bean.UrlBean
import com.alvaza.chargebao.bean.WifiInfo
import com.alvaza.wifi.pal.R
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Random

class ChargeMgrImpl : CMObserver<ChargeObserver>(), UrlManager {
    /**
     * Stays null until requestChargeConfig gets a successful response, so every config getter
     * returns null and setNewerRed changes nothing until then.
     */
    private var chargeConfig: ChargeConfigBean? = null
    /**
     * Mutable so that loadTasks can drop a battery entry from the server list in place.
     */
    private var taskList: MutableList<TaskBean>? = null
    private var bubbleList: List<BubbleBean>? = null
    /**
     * A var because startTimer replaces it with a new instance on each call.
     */
    private var timer = CMLibFactory.getInstance().createInstance(CountdownTimer::class.java)
    private val service = MyFactory.getInstance().createInstance(ChargeService::class.java)
    /**
     * Keyed by priority, so a second registration with the same priority replaces the first one's
     * callback.
     */
    private val blocks = mutableMapOf<Int, () -> Unit>()
    /**
     * Holds the owner for each key in blocks; the two maps are written and cleared together.
     */
    private val owners: MutableMap<Int, LifecycleOwner> = mutableMapOf()

    override fun startTimer() {
        // Stopping the old timer first keeps repeated startTimer calls from leaving an earlier
        // timer still firing.
        timer.stop()
        timer = CMLibFactory.getInstance().createInstance(CountdownTimer::class.java)
        timer.start(0, 300000L, object : TickCallback {
            override fun onTick(index: Long) {
                ExposureReporter.request(ApiManager.instance.bubbleUrl(), emptyMap()) { response ->
                    val result: BaseBean<List<BubbleBean>>? = try {
                        // A null buffer becomes an empty string and yields a null result, the same
                        // as malformed JSON caught below, so ResultHelper sees every bad response
                        // as null.
                        val json = if (response.buffer == null) "" else String(response.buffer, Charsets.UTF_8)
                        if (json.isNotEmpty()) {
                            Gson().fromJson<BaseBean<List<BubbleBean>>>(json, object : TypeToken<BaseBean<List<BubbleBean>>>() {}.type)
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                    // Only an accepted result replaces the cached bubbles and notifies listeners;
                    // a failed poll keeps the previous list.
                    ResultHelper.onSuccess(result, "") {
                        bubbleList = result?.data
                        notifyListeners { it.onBubblesUpdated() }
                    }
                }
            }
        })
    }

    /**
     * Returns the same 300000 ms value that startTimer passes to the timer.
     */
    override fun getRemoveDelay() = 300000L

    override fun getUrl(): UrlBean? {
        return chargeConfig?.url
    }

    /**
     * Type 0 gives 200 to 250 scaled by 1.0 to 1.5 in steps of 0.1, e.g. base 230 times 1.3 gives
     * 299, so 200 to 375 overall; type 1 gives 60 to 70, type 3 gives 10 to 20, and any other type
     * gives 0.
     */
    private fun randomAmount(type: Int): Int {
        return when (type) {
            0 -> {
                val random = Random()
                val base = random.nextInt(51) + 200
                val multiplier = (random.nextInt(6) + 10) / 10f
                (base * multiplier).toInt()
            }

            1 -> {
                Random().nextInt(11) + 60
            }

            3 -> {
                Random().nextInt(11) + 10
            }

            else -> 0
        }
    }

    private fun buildTask(type: Int): TaskBean? {
        // A hidden type gives null, and buildTaskList then skips it.
        if (service.isTaskHidden(type)) return null
        var title = ""
        var amount = ""
        var buttonText = ""
        when (type) {
            0 -> {
                title = getString(R.string.text_clean_title)
                amount = "${randomAmount(type)}MB"
                buttonText = getString(R.string.text_clean_btn)
            }

            1 -> {
                title = getString(R.string.text_booster_title)
                amount = "${randomAmount(type)}%"
                buttonText = getString(R.string.text_booster_btn)
            }

            2 -> {
                title = getString(R.string.text_cool_title)
                amount = "CPU温度过高"
                buttonText = getString(R.string.text_cool_btn)
            }

            3 -> {
                title = getString(R.string.text_battery_title)
                amount = "${randomAmount(type)}个耗电"
                buttonText = getString(R.string.text_battery_btn)
            }
        }
        // Types 0, 1 and 3 map to targets 11, 12 and 13; type 2 and any other type keep 14.
        var target = 14
        when (type) {
            0 -> target = 11
            1 -> target = 12
            3 -> target = 13
        }
        // The first argument is a fixed 99, and the fields passed as null are never filled here.
        return TaskBean(99, title, amount, null, null, buttonText, target, null)
    }

    override fun getTasks(): List<TaskBean> {
        // Returns a new empty list instead of null before the first successful loadTasks.
        return taskList ?: arrayListOf()
    }

    override fun getWifi(): WifiInfo? {
        return chargeConfig?.wifi
    }

    override fun getCharge(): ChargeInfo? {
        return chargeConfig?.charge
    }

    override fun getToolTask(): ToolTaskBean? {
        return chargeConfig?.tool_task
    }

    override fun getCheckin(): CheckInInfo? {
        return chargeConfig?.checkin
    }

    override fun isNewerRed(): Boolean {
        // Only a value of exactly 1 counts as true; a missing config gives false.
        return chargeConfig?.newer_red == 1
    }

    override fun setNewerRed(newer: Boolean) {
        chargeConfig?.newer_red = if (newer) 1 else 0
    }

    override fun buildTaskList(): List<TaskBean> {
        val list = arrayListOf<TaskBean>()
        val configManager = MyFactory.getInstance().createInstance(ConfigManager::class.java)
        // When tasks are disabled, no task is built and the list stays empty.
        if (!configManager.isTaskEnabled()) {
            return list
        }
        // The add order 0, 1, 3, 2 is the order of the returned list.
        buildTask(0)?.let { list.add(it) }
        buildTask(1)?.let { list.add(it) }
        buildTask(3)?.let { list.add(it) }
        buildTask(2)?.let { list.add(it) }
        return list
    }

    override fun getInspireVideo(): InspireVideo? {
        return chargeConfig?.inspire_video
    }

    override fun incrementInspireDone() {
        val video = getInspireVideo()
        // If the video or its done_times is null, nothing is incremented, yet listeners are still
        // notified, possibly with a null video.
        video?.done_times = video?.done_times?.plus(1)
        notifyListeners { it.onInspireVideoUpdated(video) }
    }

    override fun clear() {
        // Only the maps are emptied; lifecycle observers stay attached, and their later ON_DESTROY
        // removal finds no entry and changes nothing.
        blocks.clear()
        owners.clear()
    }

    override fun loadTasks() {
        ExposureReporter.request(ApiManager.instance.taskListUrl(), emptyMap()) { response ->
            val result: BaseBean<MutableList<TaskBean>>? = try {
                val json = if (response.buffer == null) "" else String(response.buffer, Charsets.UTF_8)
                if (json.isNotEmpty()) {
                    Gson().fromJson<BaseBean<MutableList<TaskBean>>>(json, object : TypeToken<BaseBean<MutableList<TaskBean>>>() {}.type)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
            ResultHelper.onSuccess(result, "") {
                // The cache is replaced whole, so a response with null data leaves taskList null.
                taskList = result?.data
                // 移除最后一个 type 为 3 的任务
                val configManager = MyFactory.getInstance().createInstance(ConfigManager::class.java)
                if (configManager.shouldRemoveBattery()) {
                    if (taskList == null || taskList!!.isNotEmpty()) {
                        // Only the last type-3 task is removed, e.g. types [0, 3, 1, 3] become [0,
                        // 3, 1].
                        val remove = taskList?.lastOrNull { it.type == 3 }
                        if (remove != null) {
                            taskList?.remove(remove)
                        }
                    }
                }
                notifyListeners { it.onTasksUpdated() }
            }
        }
    }

    override fun requestReceiveGold(type: BubbleType, subtype: Int, coin: Int, sourceId: Int) {
        ExposureReporter.request(ApiManager.instance.receiveGoldUrl(), mapOf(
            "type" to type.value(),
            "subtype" to subtype,
            "coin" to coin,
            "source_id" to sourceId,
        )) { response ->
            val result: BaseBean<ReceiveGoldBean>? = try {
                val json = if (response.buffer == null) "" else String(response.buffer, Charsets.UTF_8)
                if (json.isNotEmpty()) {
                    Gson().fromJson<BaseBean<ReceiveGoldBean>>(json, object : TypeToken<BaseBean<ReceiveGoldBean>>() {}.type)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
            val isFailed = ResultHelper.isFailed(result)
            if (isFailed) {
                val code = result?.code ?: 0
                // The toast uses the server code, or 0 when no result was parsed.
                ResultHelper.errorMessage(code, "网络请求失败，请检查手机网络").showToast()
            }
            // Listeners are told on both success and failure, with success passed as a flag and
            // coin falling back to 0.
            notifyListeners { observer ->
                var id = sourceId
                // For a bubble claim with subtype 1 or 3, a nonzero coin_detail_id replaces the
                // id; e.g. sourceId 5 with detail 812 reports 812, with detail 0 it reports 5.
                if (type == BubbleType.BUBBLE_TYPE) {
                    if (subtype == 1 || subtype == 3) {
                        val detailId = result?.data?.coin_detail_id ?: 0
                        if (detailId != 0) {
                            id = detailId
                        }
                    }
                }
                val success = !ResultHelper.isFailed(result)
                observer.onReceiveGold(success, type, subtype, result?.data?.coin ?: 0, id)
            }
        }
    }

    override fun requestChargeConfig(force: Boolean) {
        val now = System.currentTimeMillis()
        val last = PrefsHelper.getLong("last_request_charge_config_time", 0)
        // Skips the call when a config is cached, force is false and the last request was under
        // 5000 ms ago, e.g. last at 10000 and now 13000 gives 3000 and returns early.
        if (chargeConfig != null && !force && now - last < 5000L) {
            return
        }
        // Saved before the request is issued, so a request that later fails still starts the 5000
        // ms window.
        PrefsHelper.putLong("last_request_charge_config_time", now)
        ExposureReporter.request(ApiManager.instance.chargeConfigUrl(), emptyMap()) { response ->
            val result: BaseBean<ChargeConfigBean>? = try {
                val json = if (response.buffer == null) "" else String(response.buffer, Charsets.UTF_8)
                if (json.isNotEmpty()) {
                    Gson().fromJson<BaseBean<ChargeConfigBean>>(json, object : TypeToken<BaseBean<ChargeConfigBean>>() {}.type)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
            // On failure the previously cached config is kept and only the failure callback fires.
            if (ResultHelper.isFailed(result)) {
                notifyListeners { it.onChargeConfigFailed() }
            } else {
                chargeConfig = result!!.data
                notifyListeners { it.onChargeConfigUpdated() }
            }
        }
        // The requested flag is set without checking the result of the request above.
        val chargeLogic = CMLogicFactory.getInstance().createInstance(ChargeLogic::class.java)
        if (!chargeLogic.isRequested()) {
            chargeLogic.setRequested(true)
        }
    }

    override fun getBubbles(): List<BubbleBean> {
        return bubbleList ?: arrayListOf()
    }

    override fun registerBlock(context: Context?, lifecycleOwner: LifecycleOwner, priority: Int, block: () -> Unit) {
        blocks[priority] = block
        owners[priority] = lifecycleOwner
        val lifecycle = lifecycleOwner.lifecycle
        val observer = object: LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Destroyed pages drop their entry so a finished page's block can never run later;
                // an entry that a newer page put in its place stays.
                if (Lifecycle.Event.ON_DESTROY == event) {
                    blocks.remove(priority, block)
                    owners.remove(priority, lifecycleOwner)
                    lifecycle.removeObserver(this)
                }
            }
        }
        lifecycle.addObserver(observer)
        // Tries to run a callback right after registering, so a block whose page is already
        // resumed can run on this same call.
        triggerRemove(context)
    }

    override fun triggerRemove(context: Context?) {
        // With nothing registered, no coroutine is started.
        if (blocks.isEmpty()) {
            return
        }
        // A null context or one that is not an AppCompatActivity means nothing runs; the coroutine
        // belongs to the activity's lifecycleScope and ends with it.
        val activity = context as? AppCompatActivity
        activity?.lifecycleScope?.launch {
            delay(500)
            // 取 key 最大的回调，仅在其页面处于前台时执行
            val key = blocks.maxByOrNull { it.key }?.key
            val state = owners[key]?.lifecycle?.currentState
            val block = blocks[key]
            // A non-resumed top priority also holds back lower ones, e.g. with priorities 1 and 3,
            // a paused owner at 3 blocks the callback at 1 until a later trigger.
            if (state == Lifecycle.State.RESUMED) {
                // Both entries are removed before invoking, so a later trigger cannot run the same
                // block again.
                owners.remove(key)
                blocks.remove(key)
                block?.invoke()
            }
        }
    }

}
