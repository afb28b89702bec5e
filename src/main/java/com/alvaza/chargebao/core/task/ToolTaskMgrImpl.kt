package com.alvaza.chargebao.core.task

import app.core.ChargeService
import app.core.MyFactory
import app.core.PrefsHelper
import app.core.TreasureModel
import app.core.UrlManager

// A done tool task stays out of the list for the config's protect_time (seconds).
class ToolTaskMgrImpl : ChargeService, TreasureModel {

    override fun isTaskHidden(type: Int): Boolean {
        val done = PrefsHelper.getLong("tool_task_done_$type", 0L)
        if (done <= 0L) return false
        // Looked up here: ChargeMgrImpl asks for this service while it is being made.
        val protect = MyFactory.getInstance().createInstance(UrlManager::class.java).getToolTask()?.protect_time ?: 0
        return System.currentTimeMillis() - done < protect * 1000L
    }

    override fun canRemove(type: Int): Boolean {
        PrefsHelper.putLong("tool_task_done_$type", System.currentTimeMillis())
        return true
    }
}
