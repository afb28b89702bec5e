/*
 * Looks up its five child views by id once, in the constructor, so a missing id or a view of
 * another type fails right there, not at first use. inflate builds the layout without a parent,
 * and bind wraps a view inflated elsewhere.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alvaza.wifi.pal.R

/**
 * View binding of layout wifi_edit_pass_word.
 */
class WifiEditPassWordBinding private constructor(val root: View) {
    val btnBack: TextView = root.findViewById(R.id.btn_back)
    val tvName: TextView = root.findViewById(R.id.tv_name)
    val etPw: EditText = root.findViewById(R.id.et_pw)
    val ivEye: ImageView = root.findViewById(R.id.iv_eye)
    val btnSure: TextView = root.findViewById(R.id.btn_sure)

    companion object {
        fun inflate(inflater: LayoutInflater): WifiEditPassWordBinding =
            WifiEditPassWordBinding(inflater.inflate(R.layout.wifi_edit_pass_word, null, false))

        fun bind(view: View): WifiEditPassWordBinding = WifiEditPassWordBinding(view)
    }
}
