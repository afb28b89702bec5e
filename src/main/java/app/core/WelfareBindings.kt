/*
 * Hand-written view bindings for the welfare head layout and the mission item. Each class reads
 * its child views by id once, in its constructor, so a missing id or a view of another type fails
 * there with a NullPointerException or ClassCastException. The private constructor leaves two ways
 * in: inflate creates the layout with no parent, so its root's layout_* attributes are dropped,
 * and bind wraps a view that already exists.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alvaza.chargebao.view.BubbleView
import com.alvaza.chargebao.view.DailyWithdrawProgressView
import com.alvaza.wifi.pal.R

class HeadBinding private constructor(val root: View) {
    val tvAnim: TextView = root.findViewById(R.id.tv_anim)
    val tvUnreceiveCoin: TextView = root.findViewById(R.id.tv_unreceive_coin)
    val tvMaxGoldTips: TextView = root.findViewById(R.id.tv_max_gold_tips)
    val tvNetworkType: TextView = root.findViewById(R.id.tv_network_type)
    val btnReceive: TextView = root.findViewById(R.id.btn_receive)
    val btnLuckyWheel: View = root.findViewById(R.id.btn_lucky_wheel)

    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.view_welfare_head, null))
        fun bind(view: View) = HeadBinding(view)
    }
}

/**
 * Inflates view_welfare_head just as HeadBinding does, so inflate gives a separate copy; to reach
 * the bubbles of a head already shown, pass that head's root to bind.
 */
class BubbleBinding private constructor(val root: View) {
    val bubble1: BubbleView = root.findViewById(R.id.bubble1)
    val bubble2: BubbleView = root.findViewById(R.id.bubble2)
    val bubble3: BubbleView = root.findViewById(R.id.bubble3)
    val bubble4: BubbleView = root.findViewById(R.id.bubble4)

    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.view_welfare_head, null))
        fun bind(view: View) = BubbleBinding(view)
    }
}

/**
 * Also reads from view_welfare_head; bind on an existing head root reaches the views inside that
 * same head.
 */
class WithdrawBinding private constructor(val root: View) {
    val btnCashOut: TextView = root.findViewById(R.id.btn_cash_out)
    val tvWithdrawSubtitle: TextView = root.findViewById(R.id.tv_withdraw_subtitle)
    val tvCurrentGold: TextView = root.findViewById(R.id.tv_current_gold)
    val progressWithdraw: DailyWithdrawProgressView = root.findViewById(R.id.progress_withdraw)

    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.view_welfare_head, null))
        fun bind(view: View) = WithdrawBinding(view)
    }
}

/**
 * Binds one row of item_mission; for a list row, inflating with the parent and attachToRoot false
 * and then calling bind keeps the root's layout attributes.
 */
class ItemMissionBinding private constructor(val root: View) {
    val llTitle: LinearLayout = root.findViewById(R.id.ll_title)
    val tvName: TextView = root.findViewById(R.id.tv_name)
    val llItem: LinearLayout = root.findViewById(R.id.ll_item)
    val ivIcon: ImageView = root.findViewById(R.id.iv_icon)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvTag: TextView = root.findViewById(R.id.tv_tag)
    val tvDesc: TextView = root.findViewById(R.id.tv_desc)
    val ivCoin: ImageView = root.findViewById(R.id.iv_coin)
    val tvCoins: TextView = root.findViewById(R.id.tv_coins)
    val tvButton: TextView = root.findViewById(R.id.tv_button)
    val viewDivider: View = root.findViewById(R.id.view_divider)

    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.item_mission, null))
        fun bind(view: View) = ItemMissionBinding(view)
    }
}
