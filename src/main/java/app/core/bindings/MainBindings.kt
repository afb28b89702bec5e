/*
 * Registers SceneMgr and GuideEventSource with FactoryRegistry, each made by its Impl class's
 * constructor.
 */
package app.core.bindings

import app.core.FactoryRegistry
import app.core.GuideEventSource
import app.core.GuideEventSourceImpl
import app.core.SceneMgr
import app.core.SceneMgrImpl

internal fun bindMain() {
    FactoryRegistry.bind(SceneMgr::class.java) { SceneMgrImpl() }
    FactoryRegistry.bind(GuideEventSource::class.java) { GuideEventSourceImpl() }
}
