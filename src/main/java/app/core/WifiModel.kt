package app.core

import cm.lib.core.im.CMObserver

/**
 * Holds the WifiDialog listeners; the Wi-Fi tab's set-up button hands each of them the call.
 */
interface WifiModel : ListenerHolder<WifiDialog> {
    fun notifyListeners(notify: ObserverSource.NotifyListener<WifiDialog>)
}

class WifiModelImpl : CMObserver<WifiDialog>(), WifiModel
