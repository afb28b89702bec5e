/*
 * Activity extension properties for the agreement guide's views. Each read runs findViewById again
 * and throws if the id is not in the current layout.
 */
package kotlinx.android.synthetic.main.alert_agreement_guide

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.alvaza.wifi.pal.R

val Activity.web_view: WebView get() = findViewById<WebView>(R.id.web_view)!!
val Activity.tv_agreement: TextView get() = findViewById<TextView>(R.id.tv_agreement)!!
val Activity.tv_agree: TextView get() = findViewById<TextView>(R.id.tv_agree)!!
val Activity.tv_un_agree: TextView get() = findViewById<TextView>(R.id.tv_un_agree)!!
