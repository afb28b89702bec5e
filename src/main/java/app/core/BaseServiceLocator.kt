/*
 * Maps service interface classes to their implementations and fills the map lazily on the first
 * getService call. Construction first fetches the application from a context service and hands it
 * to two initializers. Later, initServices stores the built-in implementations, each given this
 * locator. Subclasses then add their own through registerServices and registerService.
 */
package app.core

import android.app.Activity
import android.app.Application
import java.util.HashMap

abstract class BaseServiceLocator() : LocatorService() {

    @Volatile
    var initialized = false
    override fun getCurrentActivity(): Activity? {
        return null
    }

    val services = HashMap<Class<*>, ServiceInterface<*>>()

    abstract fun registerServices()

    fun initServices() {

        services[HostInfoService::class.java] = HostInfoServiceImpl(this)
        services[DeviceInfoService::class.java] = DeviceInfoServiceImpl(this)
        services[NetworkService::class.java] = NetworkServiceImpl(this)
        services[StorageService::class.java] = StorageServiceImpl(this)
        services[LogService::class.java] = LogServiceImpl(this)
        services[RouterService::class.java] = RouterServiceImpl(this)
        services[UiService::class.java] = UiServiceImpl(this)
        services[ShareService::class.java] = ShareServiceImpl(this)

        // Runs after the built-in entries, so a subclass entry for the same class replaces the
        // default one.
        registerServices()
    }

    override fun <T : ServiceInterface<*>> getService(interfaceClass: Class<T>): T {
        // Double-checked locking on the class object: only one thread runs initServices, and the
        // volatile flag makes the filled map visible to others.
        if (!initialized) {
            synchronized(BaseServiceLocator::class.java) {
                if (!initialized) {
                    initServices()
                    initialized = true
                }
            }
        }
        // A class with no entry gives null through the unchecked cast.
        return services.get(interfaceClass) as T
    }

    fun <T1 : ServiceHost, T2 : ServiceInterface<T1>> registerService(serviceClass: Class<T2>, serviceInterface: T2) {
        services[serviceClass] = serviceInterface
    }

    init {
        val context = BdpManager.getInst().getService(ContextService::class.java) as ContextService
        val application: Application = context.getApplication()
        ApplicationHolder.init(application)
        ApplicationInitializer.init(application)
    }
}
