/*
 * Registers the speed-test, scene, result-page, protect and wallpaper types with FactoryRegistry,
 * each bound to its Impl class except WifiSpeedInfo, a plain class. SpeedTester alone uses
 * bindNew, the form CoreBindings uses to hand out a new object on each call.
 */
package app.core.bindings

import app.core.FactoryRegistry
import app.core.ProtectManager
import app.core.ProtectManagerImpl
import app.core.ResultPageRouter
import app.core.ResultPageRouterImpl
import app.core.SceneConfig
import app.core.SceneConfigImpl
import app.core.SceneModel
import app.core.SceneModelImpl
import app.core.SpeedTester
import app.core.SpeedTesterImpl
import app.core.WallpaperManager
import app.core.WallpaperManagerImpl
import app.core.WifiSpeedInfo

internal fun bindAnim() {
    FactoryRegistry.bindNew(SpeedTester::class.java) { SpeedTesterImpl() }
    FactoryRegistry.bind(WifiSpeedInfo::class.java) { WifiSpeedInfo() }
    FactoryRegistry.bind(ResultPageRouter::class.java) { ResultPageRouterImpl() }
    FactoryRegistry.bind(SceneModel::class.java) { SceneModelImpl() }
    FactoryRegistry.bind(SceneConfig::class.java) { SceneConfigImpl() }
    FactoryRegistry.bind(ProtectManager::class.java) { ProtectManagerImpl() }
    FactoryRegistry.bind(WallpaperManager::class.java) { WallpaperManagerImpl() }
}
