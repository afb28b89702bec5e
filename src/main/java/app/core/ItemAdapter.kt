/*
 * A RecyclerView adapter over a list with an optional single header view at adapter position 0.
 * Subclasses give a layout per view type and a holder per inflated view, and they are handed data
 * indexes, so the header offset is handled only here.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

abstract class ItemAdapter<T> : RecyclerView.Adapter<ItemHolder>() {

    val data: MutableList<T> = ArrayList()

    private var headerView: View? = null

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun onCreateViewHolder(itemView: View): ItemHolder

    /**
     * Receives the data index, not the adapter position; it must not return TYPE_HEADER.
     */
    open fun getDataViewType(position: Int): Int = 0

    fun getItem(position: Int): T? = data.getOrNull(position)

    fun setNewData(list: List<T>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun addHeaderView(view: View) {
        headerView = view
        notifyDataSetChanged()
    }

    fun removeAt(position: Int) {
        if (position < 0 || position >= data.size) return
        data.removeAt(position)
        // position is a data index and the header shifts it. Example: with a header, removeAt(2)
        // notifies adapter position 3.
        notifyItemRemoved(position + headerCount())
    }

    private fun headerCount(): Int = if (headerView != null) 1 else 0

    override fun getItemCount(): Int = data.size + headerCount()

    override fun getItemViewType(position: Int): Int {
        // Example: with a header, adapter position 1 asks getDataViewType for data index 0.
        if (position < headerCount()) return TYPE_HEADER
        return getDataViewType(position - headerCount())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        if (viewType == TYPE_HEADER) {
            val header = headerView!!
            (header.parent as? ViewGroup)?.removeView(header)
            return ItemHolder(header)
        }
        // parent supplies the layout params, and false leaves attaching to RecyclerView.
        val itemView = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        return onCreateViewHolder(itemView)
    }

    /**
     * The header is never bound; other rows get the abstract onBindViewHolder with their data
     * index, and payloads are not passed on.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int, payloads: MutableList<Any>) {
        if (position < headerCount()) return
        onBindViewHolder(holder, position - headerCount())
    }

    companion object {
        const val TYPE_HEADER = -1001
    }
}
