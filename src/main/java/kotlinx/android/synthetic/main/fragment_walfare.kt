/*
 * Each property reads the fragment's view on every access, so it can be used only while that view
 * exists. view!! throws otherwise, and an id missing from the layout fails at the read.
 */
package kotlinx.android.synthetic.main.fragment_walfare

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.wifi.pal.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

// Views of layout fragment_walfare, looked up in the fragment's view.
val Fragment.refresh_layout: SmartRefreshLayout get() = view!!.findViewById(R.id.refresh_layout)
val Fragment.recycle_view: RecyclerView get() = view!!.findViewById(R.id.recycle_view)
val Fragment.rl_warn_withdraw: RelativeLayout get() = view!!.findViewById(R.id.rl_warn_withdraw)
val Fragment.tv_warn_withdraw: TextView get() = view!!.findViewById(R.id.tv_warn_withdraw)
