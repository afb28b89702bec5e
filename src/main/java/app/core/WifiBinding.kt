/*
 * Reads the refresh layout and the list by id once, at construction. inflate passes no parent and
 * attachToRoot false, so the root's layout_* attributes are not applied; bind wraps a view already
 * inflated.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.wifi.pal.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * View binding of layout wifi_fragment.
 */
class WifiBinding private constructor(val root: View) {
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refresh_layout)
    val recycleView: RecyclerView = root.findViewById(R.id.recycle_view)

    companion object {
        fun inflate(inflater: LayoutInflater): WifiBinding =
            WifiBinding(inflater.inflate(R.layout.wifi_fragment, null, false))

        fun bind(view: View): WifiBinding = WifiBinding(view)
    }
}
