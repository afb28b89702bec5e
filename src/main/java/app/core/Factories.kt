/*
 * Maps classes to the objects that stand for them. bind and bindNew record a creator, and obtain,
 * which every BaseFactory method calls, runs the bind functions once and then returns a cached
 * instance or a new one. Shared instances stay until their class is rebound or a different
 * Application is set, while bindings stay for the process. The factory classes hold no state, so
 * each of them returns the same shared object for a class, and all registry state is touched under
 * the registry's own lock.
 */
package app.core

import android.app.Application
import android.content.Context
import app.core.bindings.bindAds
import app.core.bindings.bindAnim
import app.core.bindings.bindCharge
import app.core.bindings.bindCore
import app.core.bindings.bindMain
import app.core.bindings.bindSdk
import app.core.bindings.bindWelfareUi
import app.core.bindings.bindWifi

// Interface -> implementation; shared bindings give every factory name one instance, bindNew a new one per call.
object FactoryRegistry {

    /**
     * shared true means the first object made is cached; false means creator runs on every obtain.
     */
    private class Binding(val shared: Boolean, val creator: () -> Any)

    private val bindings = HashMap<Class<*>, Binding>()
    /**
     * Shared objects made so far, keyed by the class they were asked for; one object can sit under
     * several keys.
     */
    private val instances = HashMap<Class<*>, Any>()
    private val factories = ArrayList<BaseFactory>()
    private var bound = false

    @JvmStatic
    var application: Application? = null
        /**
         * Compared by identity: setting the same Application again keeps the cached instances,
         * while the bindings are kept in either case.
         */
        internal set(value) {
            // A new Application (a new process, or a new test) starts a new set of shared instances.
            synchronized(this) {
                if (field !== value) instances.clear()
                field = value
            }
        }

    @JvmStatic
    fun register(factory: BaseFactory) {
        synchronized(this) {
            // Registering a factory twice keeps one entry.
            if (!factories.contains(factory)) {
                factories.add(factory)
            }
        }
    }

    @JvmStatic
    fun <T : Any> bind(cls: Class<T>, creator: () -> T) {
        synchronized(this) {
            // The cached object is dropped, so the next obtain for cls runs the new creator.
            bindings[cls] = Binding(true, creator)
            instances.remove(cls)
        }
    }

    @JvmStatic
    fun <T : Any> bindNew(cls: Class<T>, creator: () -> T) {
        synchronized(this) {
            bindings[cls] = Binding(false, creator)
            instances.remove(cls)
        }
    }

    private fun ensureBound() {
        if (bound) return
        // Set before the bind calls, so an obtain made during them, which the reentrant lock lets
        // through, does not start the binding again.
        bound = true
        bindCore()
        bindAds()
        bindCharge()
        bindWelfareUi()
        bindWifi()
        bindAnim()
        bindMain()
        bindSdk()
    }

    @JvmStatic
    fun <T> obtain(cls: Class<T>): T = obtain(cls, null)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> obtain(cls: Class<T>, implCls: Class<out T>?): T {
        synchronized(this) {
            ensureBound()
            // A cached shared instance wins over any implCls given now.
            instances[cls]?.let { return it as T }
            var binding = bindings[cls]
            if (binding == null) {
                // Unbound: a concrete class (or the given implementation) is made once and shared.
                val target: Class<*> = implCls ?: cls
                // implCls counts only while cls has no binding; once stored, later calls ignore
                // their implCls.
                if (target.isInterface || java.lang.reflect.Modifier.isAbstract(target.modifiers)) {
                    throw IllegalStateException("No binding for " + cls.name)
                }
                binding = Binding(true) {
                    // The no-argument constructor is opened, so a private one works too; a class
                    // without one fails with the reflection exception.
                    val c = target.getDeclaredConstructor()
                    c.isAccessible = true
                    c.newInstance()
                }
                bindings[cls] = binding
            }
            // Unshared objects are never cached, so two calls give two objects.
            if (!binding.shared) {
                return binding.creator() as T
            }
            // creator still runs here, and if an object of exactly the same class is already
            // cached, that one is kept and the new one dropped. Example: FooImpl bound under A and
            // B; obtain(A) caches one FooImpl, obtain(B) makes a second, finds the first and
            // caches it under B too.
            var instance = binding.creator()
            // One implementation object serves all the interfaces it is bound under.
            val same = instances.values.firstOrNull { it.javaClass == instance.javaClass }
            if (same != null) {
                instance = same
            }
            instances[cls] = instance
            return instance as T
        }
    }
}

/**
 * Every method here goes to FactoryRegistry.obtain, so which factory is used does not change the
 * result.
 */
abstract class BaseFactory {

    fun <T> createInstance(cls: Class<T>): T = FactoryRegistry.obtain(cls)

    fun <T> createInstance(cls: Class<T>, implCls: Class<out T>): T = FactoryRegistry.obtain(cls, implCls)

    fun <T> get(cls: Class<T>): T = FactoryRegistry.obtain(cls)

    fun <T> getModel(cls: Class<T>): T = FactoryRegistry.obtain(cls)

    fun <T> create(cls: Class<T>): T = FactoryRegistry.obtain(cls)

    fun <T> getInstance(cls: Class<T>): T = FactoryRegistry.obtain(cls)
}

abstract class FactoryCompanion<F : BaseFactory>(private val make: () -> F) {

    /**
     * Made on first getInstance and kept for the process.
     */
    private val factory: F by lazy { make() }

    fun getInstance(): F = factory

    /**
     * Passes the application to the registry, which clears its shared instances when this is a
     * different Application.
     */
    fun init(application: Application) {
        FactoryRegistry.application = application
    }

    /**
     * Throws until init has been called on any companion, since all of them share the one registry
     * field.
     */
    fun getApplication(): Application =
        FactoryRegistry.application ?: throw IllegalStateException("factory not initialised")

    fun getContext(): Context = getApplication()

    fun getAppContext(): Context = getApplication()

    fun appContext(): Context = getApplication()
}

class MyFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<MyFactory>({ MyFactory() })
}

class CMWifiFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<CMWifiFactory>({ CMWifiFactory() })
}

class WifiFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<WifiFactory>({ WifiFactory() })
}

class MediationFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<MediationFactory>({ MediationFactory() })
}

class CMMediationFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<CMMediationFactory>({ CMMediationFactory() })
}

class CMLibFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<CMLibFactory>({ CMLibFactory() })
}

class LibFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<LibFactory>({ LibFactory() })
}

class CMLogicFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<CMLogicFactory>({ CMLogicFactory() })
}

class LogicFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<LogicFactory>({ LogicFactory() })
}

class SceneFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<SceneFactory>({ SceneFactory() })
}

class ThirdPartyFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<ThirdPartyFactory>({ ThirdPartyFactory() })
}

class CMWallpaperFactory private constructor() : BaseFactory() {
    companion object : FactoryCompanion<CMWallpaperFactory>({ CMWallpaperFactory() })
}
