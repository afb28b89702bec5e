package app.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Builds and binds the rows of the Wi-Fi list for WifiAdapter.
 */
interface AdapterDelegate {
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun bindViewHolder(
        callback: WifiListCallback?,
        mAdMap: MutableMap<Int?, View?>,
        mList: List<WifiBean?>,
        baseHolder: RecyclerView.ViewHolder,
        position: Int
    )

    fun destroy()
}
