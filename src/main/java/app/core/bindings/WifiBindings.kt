/*
 * Registers one factory per Wi-Fi interface with FactoryRegistry, so each lookup gets the class
 * named here. ConnectModel and WifiMgr map to different classes. The Wi-Fi model is built with a
 * WifiDialog listener whose show call opens the app settings.
 */
package app.core.bindings

import android.content.Context
import app.core.BoostModel
import app.core.BoostModelImpl
import app.core.CMWifiFactory
import app.core.ConnectModel
import app.core.FactoryRegistry
import app.core.FeatureLauncher
import app.core.FeatureLauncherImpl
import app.core.FeatureSwitch
import app.core.FeatureSwitchImpl
import app.core.RouteService
import app.core.RouteServiceImpl
import app.core.WifiDialog
import app.core.WifiMgr
import app.core.WifiMgrImpl
import app.core.WifiMgrStore
import app.core.WifiModel
import app.core.WifiModelImpl

/**
 * The Wi-Fi part's implementations, one shared instance each.
 */
internal fun bindWifi() {
    FactoryRegistry.bind(ConnectModel::class.java) { WifiMgrImpl() }
    FactoryRegistry.bind(WifiMgr::class.java) { WifiMgrStore() }
    FactoryRegistry.bind(FeatureSwitch::class.java) { FeatureSwitchImpl() }
    FactoryRegistry.bind(FeatureLauncher::class.java) { FeatureLauncherImpl() }
    FactoryRegistry.bind(BoostModel::class.java) { BoostModelImpl() }
    FactoryRegistry.bind(RouteService::class.java) { RouteServiceImpl() }
    FactoryRegistry.bind(WifiModel::class.java) {
        WifiModelImpl().apply {
            // The set-up button opens the app's settings through the navigator.
            addListener(object : WifiDialog {
                override fun show(context: Context?) {
                    // The navigator is looked up each time the dialog is shown, not at bind time,
                    // so it can be set after binding. A null navigator means nothing opens.
                    CMWifiFactory.getInstance().get(WifiMgr::class.java).getNavigator()?.openSetting(context)
                }
            })
        }
    }
}
