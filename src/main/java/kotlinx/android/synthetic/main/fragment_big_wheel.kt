/*
 * Fragment extensions that search the fragment's view. Reading one before onCreateView or after
 * onDestroyView throws, and so does an id that is missing.
 */
package kotlinx.android.synthetic.main.fragment_big_wheel

import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import cm.wifi.view.MyToolbar
import com.alvaza.wifi.pal.R

val Fragment.webview: WebView get() = view!!.findViewById<WebView>(R.id.webview)!!
val Fragment.my_toolbar: MyToolbar get() = view!!.findViewById<MyToolbar>(R.id.my_toolbar)!!
val Fragment.fl_root: FrameLayout get() = view!!.findViewById<FrameLayout>(R.id.fl_root)!!
