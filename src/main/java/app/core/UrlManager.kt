/*
 * Declares the charge data calls: abstract getters for URL, task, wifi, charge, tool-task and
 * check-in data, plus requests for config and coin rewards, and prioritised blocks tied to a
 * lifecycle owner. Nearly every default method forwards to one abstract call under another name.
 * Only setNeedRefresh, loadData and coin add logic of their own. WelfareModel names the same type,
 * and listener registration comes from ListenerHolder<ChargeObserver>.
 */
package app.core

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alvaza.chargebao.bean.BubbleBean
import com.alvaza.chargebao.bean.ChargeInfo
import com.alvaza.chargebao.bean.CheckInInfo
import com.alvaza.chargebao.bean.InspireVideo
import com.alvaza.chargebao.bean.TaskBean
import com.alvaza.chargebao.bean.ToolTaskBean
import com.alvaza.chargebao.bean.UrlBean
import com.alvaza.chargebao.bean.WifiInfo

// The charge manager (ChargeMgrImpl), also WelfareModel: the defaults below are the screens' names for its calls.
interface UrlManager : ListenerHolder<ChargeObserver> {

    fun startTimer()

    fun getRemoveDelay(): Long

    fun getUrl(): UrlBean?

    fun getTasks(): List<TaskBean>

    fun getWifi(): WifiInfo?

    fun getCharge(): ChargeInfo?

    fun getToolTask(): ToolTaskBean?

    fun getCheckin(): CheckInInfo?

    fun isNewerRed(): Boolean

    fun setNewerRed(newer: Boolean)

    fun buildTaskList(): List<TaskBean>

    fun getInspireVideo(): InspireVideo?

    fun incrementInspireDone()

    fun clear()

    fun loadTasks()

    fun requestReceiveGold(type: BubbleType, subtype: Int, coin: Int, sourceId: Int)

    fun requestChargeConfig(force: Boolean)

    fun getBubbles(): List<BubbleBean>

    fun registerBlock(context: Context?, lifecycleOwner: LifecycleOwner, priority: Int, block: () -> Unit)

    fun triggerRemove(context: Context?)

    /**
     * The main list comes from getTasks, while the extra list and taskList come from
     * buildTaskList.
     */
    fun getMainTasks(): List<TaskBean> = getTasks()

    fun getExtraTasks(): List<TaskBean> = buildTaskList()

    fun taskList(): List<TaskBean> = buildTaskList()

    /**
     * sourceId defaults to 0 here only; requestReward and requestReceiveGold need it passed.
     */
    fun receiveCoin(type: CoinType, subtype: Int, coin: Int, sourceId: Int = 0) =
        requestReceiveGold(type, subtype, coin, sourceId)

    fun requestReward(type: BubbleType, subtype: Int, coin: Int, sourceId: Int) =
        requestReceiveGold(type, subtype, coin, sourceId)

    // A wanted refresh is ChargeLogic's requested flag cleared; loadData then bypasses the 5 s window.
    fun setNeedRefresh(needRefresh: Boolean) {
        CMLogicFactory.getInstance().createInstance(ChargeLogic::class.java).setRequested(!needRefresh)
    }

    fun loadData() {
        val requested = CMLogicFactory.getInstance().createInstance(ChargeLogic::class.java).isRequested()
        // After setNeedRefresh(true), isRequested is false, so this forces the request; the timer
        // starts either way.
        requestChargeConfig(!requested)
        startTimer()
    }

    /**
     * Both requestConfig and refresh force the request.
     */
    fun requestConfig() = requestChargeConfig(true)

    fun refresh() = requestChargeConfig(true)

    fun getWifiInfo(): WifiInfo? = getWifi()

    fun getUrlBean(): UrlBean? = getUrl()

    fun currentToolTask(): ToolTaskBean? = getToolTask()

    val toolTaskBean: ToolTaskBean?
        get() = getToolTask()

    val chargeInfo: ChargeInfo?
        get() = getCharge()

    // The unreceived charge coins as charge time; ChargeEndAlert divides by charge_speed_time.
    val coin: Long
        get() = (getCharge()?.unreceive_coin ?: 0) * (getCharge()?.charge_speed_time ?: 1000L)

    /**
     * Forwards unchanged to registerBlock.
     */
    fun confirmRemove(context: Context?, lifecycleOwner: LifecycleOwner, priority: Int, block: () -> Unit) =
        registerBlock(context, lifecycleOwner, priority, block)

    /**
     * A resumed page triggers a remove for its context.
     */
    fun onPageResume(context: Context?) = triggerRemove(context)

    fun shouldShowNewUserAlert(): Boolean = isNewerRed()

    fun setShowNewUserAlert(show: Boolean) = setNewerRed(show)

    /**
     * Registration comes from ListenerHolder, tied to the owner.
     */
    fun setListener(owner: LifecycleOwner, listener: ChargeObserver) = addListener(owner, listener)
}

/**
 * This is an alias, not a separate type, so anything implementing UrlManager is a WelfareModel
 * too.
 */
typealias WelfareModel = UrlManager
