/*
 * View binding of layout wifi_speed. The constructor finds its thirteen views by id and keeps
 * them, so callers reach them without further lookups. inflate creates the layout with no parent,
 * and bind wraps a view inflated elsewhere.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cm.wifi.view.MyProgressView
import cm.wifi.view.MyToolbar
import com.airbnb.lottie.LottieAnimationView
import com.alvaza.wifi.pal.R

class WifiSpeedBinding private constructor(val root: View) {
    /**
     * The !! makes a missing id throw NullPointerException here, at construction, and the typed
     * assignment makes a view of another class throw ClassCastException.
     */
    val closeButton: MyToolbar = root.findViewById<MyToolbar>(R.id.close_button)!!
    val pointerView: MyProgressView = root.findViewById<MyProgressView>(R.id.pointer_view)!!
    val ivPointer: ImageView = root.findViewById<ImageView>(R.id.iv_pointer)!!
    val tvSpeed: TextView = root.findViewById<TextView>(R.id.tv_speed)!!
    val tvUnit: TextView = root.findViewById<TextView>(R.id.tv_unit)!!
    val tvTip: TextView = root.findViewById<TextView>(R.id.tv_tip)!!
    val lottieDelay: LottieAnimationView = root.findViewById<LottieAnimationView>(R.id.lottie_delay)!!
    val tvNetDelay: TextView = root.findViewById<TextView>(R.id.tv_net_delay)!!
    val lottieDownload: LottieAnimationView = root.findViewById<LottieAnimationView>(R.id.lottie_download)!!
    val tvDownloadSpeed: TextView = root.findViewById<TextView>(R.id.tv_download_speed)!!
    val lottieUpload: LottieAnimationView = root.findViewById<LottieAnimationView>(R.id.lottie_upload)!!
    val tvUploadSpeed: TextView = root.findViewById<TextView>(R.id.tv_upload_speed)!!
    val tvTestSpeed: TextView = root.findViewById<TextView>(R.id.tv_test_speed)!!

    companion object {
        fun inflate(inflater: LayoutInflater): WifiSpeedBinding =
            WifiSpeedBinding(inflater.inflate(R.layout.wifi_speed, null, false))

        fun bind(view: View): WifiSpeedBinding = WifiSpeedBinding(view)
    }
}
