package app.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The Wi-Fi tab's list: the header (type 1) first, then the fixed rows (clean row, ad) and the
 * scanned Wi-Fi rows. WifiListAdapter builds and binds each row.
 */
class WifiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Callback {
        fun hasPermission(): Boolean

        fun onSetUpClick()

        fun permissionClick()
    }

    private val delegate: AdapterDelegate = WifiListAdapter()
    private val mList: MutableList<WifiBean?> = ArrayList()
    private val mAdMap: MutableMap<Int?, View?> = HashMap()
    private var callback: Callback? = null

    private val listCallback = object : WifiListCallback {
        override fun isClickable(): Boolean = callback?.hasPermission() ?: true

        override fun onTopClick() {
            callback?.onSetUpClick()
        }

        override fun permissionClick() {
            callback?.permissionClick()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /** Puts the header at row 0, in place of the one there. */
    fun setHeader(bean: WifiBean) {
        if (mList.isNotEmpty() && mList[0]?.type == 1) {
            mList[0] = bean
        } else {
            mList.add(0, bean)
        }
        notifyDataSetChanged()
    }

    fun addItem(bean: WifiBean) {
        mList.add(bean)
        notifyDataSetChanged()
    }

    fun addItems(list: List<WifiBean>) {
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /** Drops the Wi-Fi rows; the header, clean row and ad stay. */
    fun clearItems() {
        mList.removeAll { it == null || it.type == 3 || it.type == 4 }
        notifyDataSetChanged()
    }

    /** Adds the ad row after the header and clean row, once. */
    fun showAd() {
        if (mList.any { it?.type == 5 }) {
            return
        }
        var index = 0
        while (index < mList.size && (mList[index]?.type == 1 || mList[index]?.type == 2)) {
            index++
        }
        mList.add(index, WifiBean(5))
        mAdMap.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = mList[position]?.type ?: 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegate.createViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegate.bindViewHolder(listCallback, mAdMap, mList, holder, position)
    }

    override fun getItemCount(): Int = mList.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        delegate.destroy()
    }
}
