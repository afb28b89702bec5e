package app.core

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

// A page that hosts the "luck" JS bridge (LuckJS).
interface LuckJsHost {
    val currentActivity: FragmentActivity?

    val webView: WebView

    fun onRetry()

    fun showAlert(type: Int, block: () -> Unit)
}
