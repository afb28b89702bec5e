/*
 * View bindings for the completion screen and its top section. Each class looks up its views by id
 * once, in its constructor, so the !! makes a layout that lacks any of these ids fail right there.
 * ActivityCompleteBinding.inflate builds activity_complete with no parent. It then wraps the
 * layout_top sub-view with LayoutCompleteTopBinding.bind, which reads the icon and the info text
 * from that sub-view.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cm.wifi.view.MyToolbar
import com.alvaza.wifi.pal.R

class ActivityCompleteBinding private constructor(val root: View) {
    val myToolbar: MyToolbar = root.findViewById<MyToolbar>(R.id.my_toolbar)!!
    val llContent: LinearLayout = root.findViewById<LinearLayout>(R.id.ll_content)!!
    val layoutTop: LayoutCompleteTopBinding = LayoutCompleteTopBinding.bind(root.findViewById<View>(R.id.layout_top)!!)
    val adContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.ad_container)!!
    val flBd: FrameLayout = root.findViewById<FrameLayout>(R.id.fl_bd)!!

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityCompleteBinding =
            ActivityCompleteBinding(inflater.inflate(R.layout.activity_complete, null, false))

        fun bind(view: View): ActivityCompleteBinding = ActivityCompleteBinding(view)
    }
}

class LayoutCompleteTopBinding private constructor(val root: View) {
    val ivIcon: ImageView = root.findViewById<ImageView>(R.id.iv_icon)!!
    val tvOptimizeInfo: TextView = root.findViewById<TextView>(R.id.tv_optimize_info)!!

    companion object {
        fun bind(view: View): LayoutCompleteTopBinding = LayoutCompleteTopBinding(view)
    }
}
