package app.core

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import cm.lib.core.im.CMObserver

// Game SDK stand-in: no game opens; each open reports success.
class GameLauncher : CMObserver<TaskResultListener>() {

    fun openGame(activity: FragmentActivity, link: String) = notifyListeners { it.onResult(true, "") }

    fun openJumpUrl(activity: Activity, url: String?) = notifyListeners { it.onResult(true, "") }
}
