/*
 * Holds the views of the course_anim layout, each looked up by id once when the binding is made.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cm.wifi.view.MyToolbar
import cm.wifi.view.NetworkBoostLayout
import com.airbnb.lottie.LottieAnimationView
import com.alvaza.wifi.pal.R

class CourseAnimBinding private constructor(val root: View) {
    /**
     * A root that lacks any of these ids fails here with a NullPointerException, not at first use.
     */
    val myToolbar: MyToolbar = root.findViewById<MyToolbar>(R.id.my_toolbar)!!
    val lottieScan: LottieAnimationView = root.findViewById<LottieAnimationView>(R.id.lottie_scan)!!
    val tvAnimTip: TextView = root.findViewById<TextView>(R.id.tv_anim_tip)!!
    val networkBoostLayout: NetworkBoostLayout = root.findViewById<NetworkBoostLayout>(R.id.network_boost_layout)!!

    companion object {
        /**
         * No parent is given, so the root stays unattached and the layout params of its top tag
         * are not applied; the caller adds root itself.
         */
        fun inflate(inflater: LayoutInflater): CourseAnimBinding =
            CourseAnimBinding(inflater.inflate(R.layout.course_anim, null, false))

        fun bind(view: View): CourseAnimBinding = CourseAnimBinding(view)
    }
}
