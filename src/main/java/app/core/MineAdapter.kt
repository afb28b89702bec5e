/*
 * Lists withdraw options as rows of money and coins. The withdraw list is requested when the
 * adapter is created, and setData fills the rows and clears the selection. Tapping a row
 * highlights it and starts a withdraw of that row's amount through the same manager.
 */
package app.core

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.chargebao.bean.MineWithdrawBean
import com.alvaza.wifi.pal.R

class MineAdapter : RecyclerView.Adapter<MineAdapter.Holder>() {

    private val withdrawManager = MyFactory.getInstance().createInstance(WithdrawManager::class.java)
    private val items = arrayListOf<MineWithdrawBean>()
    /**
     * -1 means no row is selected; setData resets it to this, so a new list starts with no
     * highlight.
     */
    private var selected = -1

    init {
        withdrawManager.requestWithdrawList()
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMoney: TextView = itemView.findViewById(R.id.tv_money)
        val tvCoin: TextView = itemView.findViewById(R.id.tv_coin)
    }

    fun setData(list: ArrayList<MineWithdrawBean>?) {
        items.clear()
        list?.let { items.addAll(it) }
        selected = -1
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_withdraw, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = items[position]
        holder.tvMoney.text = "${bean.money ?: "0"}元"
        holder.tvCoin.text = "${bean.coin ?: 0}金币"
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener { v ->
            EventTracker.logClick("withdraw_item")
            // adapterPosition is read at tap time, not the position captured at bind, because the
            // row may have moved since; the full rebind then moves the highlight to it.
            setSelectedPosition(holder.adapterPosition)
            // A withdraw needs an Activity. If the view's context is anything else, the tap only
            // selects the row.
            val activity = v.context as? Activity ?: return@setOnClickListener
            // Missing money falls back to "0" and a missing type falls back to 0, the same
            // defaults the row text shows.
            withdrawManager.withdraw(bean.money ?: "0", bean.type ?: 0, 1, activity)
        }
    }
}
