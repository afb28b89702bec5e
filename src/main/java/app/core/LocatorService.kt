package app.core

import android.app.Activity
import android.app.Application

/** Whatever hosts services; they reach the current activity through it. */
interface ServiceHost {
    fun getCurrentActivity(): Activity?
}

/** A service that a [ServiceHost] offers. */
interface ServiceInterface<out T : ServiceHost>

/** A service locator: the kind [ServiceLocator.service] holds, e.g. a BaseServiceLocator. */
abstract class LocatorService : ServiceHost {
    abstract fun <T : ServiceInterface<*>> getService(interfaceClass: Class<T>): T
}

// The services every BaseServiceLocator has built in.
interface HostInfoService : ServiceInterface<ServiceHost>
class HostInfoServiceImpl(val host: ServiceHost) : HostInfoService
interface DeviceInfoService : ServiceInterface<ServiceHost>
class DeviceInfoServiceImpl(val host: ServiceHost) : DeviceInfoService
interface NetworkService : ServiceInterface<ServiceHost>
class NetworkServiceImpl(val host: ServiceHost) : NetworkService
interface StorageService : ServiceInterface<ServiceHost>
class StorageServiceImpl(val host: ServiceHost) : StorageService
interface LogService : ServiceInterface<ServiceHost>
class LogServiceImpl(val host: ServiceHost) : LogService
interface RouterService : ServiceInterface<ServiceHost>
class RouterServiceImpl(val host: ServiceHost) : RouterService
interface UiService : ServiceInterface<ServiceHost>
class UiServiceImpl(val host: ServiceHost) : UiService
interface ShareService : ServiceInterface<ServiceHost>
class ShareServiceImpl(val host: ServiceHost) : ShareService

/** Gives the SDK its application. */
interface ContextService {
    fun getApplication(): Application
}

/** The SDK's registry of host services; the host registers them (ContextService first) here. */
class BdpManager private constructor() {

    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> registerService(serviceClass: Class<T>, service: T) {
        services[serviceClass] = service
    }

    fun getService(serviceClass: Class<*>): Any? = services[serviceClass]

    companion object {
        private val inst = BdpManager()

        @JvmStatic
        fun getInst(): BdpManager = inst
    }
}

/** The application the SDK works in; the last one given. */
object ApplicationHolder {
    @JvmStatic
    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}

/** Runs the SDK's application set-up once; later calls are ignored. */
object ApplicationInitializer {
    @JvmStatic
    var initialized = false
        private set

    @JvmStatic
    fun init(application: Application) {
        if (initialized) return
        initialized = true
        ApplicationHolder.init(application)
    }
}
