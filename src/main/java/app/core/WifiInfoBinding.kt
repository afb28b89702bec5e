/*
 * Reads nine views of the Wi-Fi info card by id when constructed. close_view must be a
 * WifiCloseView in the layout, and lin_speed and lin_ip must be LinearLayouts, or the constructor
 * throws ClassCastException; a missing id throws NullPointerException. inflate passes no parent,
 * and bind wraps an existing view.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alvaza.wifi.pal.R

/**
 * View binding of layout wifi_info.
 */
class WifiInfoBinding private constructor(val root: View) {
    val closeView: WifiCloseView = root.findViewById(R.id.close_view)
    val tvName: TextView = root.findViewById(R.id.tv_name)
    val tvLevel: TextView = root.findViewById(R.id.tv_level)
    val tvPassType: TextView = root.findViewById(R.id.tv_pass_type)
    val linSpeed: LinearLayout = root.findViewById(R.id.lin_speed)
    val tvSpeed: TextView = root.findViewById(R.id.tv_speed)
    val linIp: LinearLayout = root.findViewById(R.id.lin_ip)
    val tvIp: TextView = root.findViewById(R.id.tv_ip)
    val wifiInfoTvForget: TextView = root.findViewById(R.id.wifi_info_tv_forget)

    companion object {
        fun inflate(inflater: LayoutInflater): WifiInfoBinding =
            WifiInfoBinding(inflater.inflate(R.layout.wifi_info, null, false))

        fun bind(view: View): WifiInfoBinding = WifiInfoBinding(view)
    }
}
