package app.core

import com.alvaza.chargebao.InstallCallback
import com.alvaza.chargebao.InstallStatusListener

// Stand-in: nothing is downloaded; the install reports success at once.
class SoDownloader {
    fun downloadSo(callback: InstallCallback) = InstallStatusListener(callback).onSuccess(0)
}
