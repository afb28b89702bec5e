/*
 * Registers with FactoryRegistry how to get each ad-side class: AdManager comes through its own
 * getInstance, and the other five, TtAdManager through ProcessStarter, come through their
 * constructors.
 */
package app.core.bindings

import app.core.AdEventManager
import app.core.AdManager
import app.core.FactoryRegistry
import app.core.GameLauncher
import app.core.ProcessStarter
import app.core.SoDownloader
import app.core.TtAdManager

internal fun bindAds() {
    FactoryRegistry.bind(AdManager::class.java) { AdManager.getInstance() }
    FactoryRegistry.bind(TtAdManager::class.java) { TtAdManager() }
    FactoryRegistry.bind(AdEventManager::class.java) { AdEventManager() }
    FactoryRegistry.bind(GameLauncher::class.java) { GameLauncher() }
    FactoryRegistry.bind(SoDownloader::class.java) { SoDownloader() }
    FactoryRegistry.bind(ProcessStarter::class.java) { ProcessStarter() }
}
