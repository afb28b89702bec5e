/*
 * Sets up app-wide services for the application. attachBaseContext registers the service
 * factories, initData saves SDK IDs in a multi-process MMKV store, and initSdks uses those IDs to
 * start logging, ads and the mini-game SDK. initSdks is called from both initData and onCreate. It
 * does nothing until the log and ad IDs are non-empty, and after that the appInitialized flag
 * stops it from running again on this instance. Scene management, Wi-Fi navigation, the
 * notification and the guide listener are set up only in the main process.
 */
package com.alvaza.chargebao

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.core.AdManager
import app.core.AlertInfoBean
import app.core.AppConfig
import app.core.AppInfo
import app.core.AppInitializer
import app.core.AppLogConfig
import app.core.BannerConfig
import app.core.BaseApplication
import app.core.CMLibFactory
import app.core.CMLogicFactory
import app.core.CMMediationFactory
import app.core.CMWifiFactory
import app.core.FactoryRegistry
import app.core.GameCallbacks
import app.core.GlobalFlags
import app.core.GuideCallback
import app.core.GuideEventSource
import app.core.GuideHelper
import app.core.ICloudConfig
import app.core.IConfigMgr
import app.core.InterstitialConfig
import com.alvaza.chargebao.LogCallback
import app.core.MyFactory
import app.core.NotifyChannel
import app.core.NotifyHelper
import app.core.ProcessStarter
import app.core.SceneFactory
import app.core.SceneItem
import com.alvaza.chargebao.SceneListener
import app.core.SceneMgr
import app.core.SoDownloader
import app.core.SpHelper
import app.core.StartupConfig
import app.core.StaticInitializer
import app.core.ThirdPartyFactory
import app.core.Tracker
import app.core.TtAdManager
import app.core.WifiMgr
import com.alvaza.chargebao.WifiNavigator
import app.core.isEmpty
import app.core.isMainProcess
import app.core.showToast
import com.bytedance.applog.AppLog
import com.bytedance.pangolin.empower.EPConfig
import com.bytedance.pangolin.empower.EPManager
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.alvaza.chargebao.main.anim.CompletePageActivity
import com.alvaza.chargebao.main.anim.CourseAnimActivity
import com.alvaza.chargebao.main.setting.SettingActivity
import com.qq.e.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.mmkv.MMKV

class HApplication : BaseApplication() {

    /**
     * Set to true on the first initSdks pass that finds both IDs. It can be read from outside but
     * set only here.
     */
    var appInitialized = false
        private set

    /**
     * Runs on construction and sets default header and footer creators, so any SmartRefreshLayout
     * without its own gets the classic ones.
     */
    init {
        // 设置全局加载头部创建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            ClassicsHeader(context)
        }

        // 设置全局加载尾部创建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context)
        }
    }

    /**
     * AppLog and TTAdSdk initialisation are posted through this handler, so they run on the main
     * thread after initSdks returns.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Opened lazily on first use. Multi-process mode lets the app's other processes read the IDs
     * stored here.
     */
    private val mmkv by lazy { MMKV.mmkvWithID("byte_dance_id", MMKV.MULTI_PROCESS_MODE)!! }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        GlobalFlags.enabled = false

        // attachBaseContext runs before onCreate, so the prefs helper and the registered factories
        // are ready for everything that follows.
        SpHelper.init(this)

        MyFactory.init(this)
        FactoryRegistry.register(MyFactory.getInstance())
        ThirdPartyFactory.init(this)
        FactoryRegistry.register(ThirdPartyFactory.getInstance())

        CMWifiFactory.init(this)
        FactoryRegistry.register(CMWifiFactory.getInstance())
    }

    override fun createConfig(): AppConfig {

        return AppConfig(false, "api1.example", "YOUR_APP_SECRET", "XIAOMI", "campaign_1", "wifipal_c1", false)
    }

    override fun initData(isCold: Boolean) {
        // These IDs are the only input initSdks reads. The log and ad IDs must be non-empty for it
        // to do anything.
        mmkv.putString("log_app_id", "YOUR_APPLOG_APP_ID")

        val adAppId = CMMediationFactory.getInstance().get(TtAdManager::class.java).getAppId("tt")
        mmkv.putString("ad_app_id", adAppId)

        val adId = CMMediationFactory.getInstance().get(AdManager::class.java).getAdId("page_ad_phone")
        mmkv.putString("em_ad_id", adId)

        // initSdks runs now and again later on the main thread. Whichever call first sees both IDs
        // does the work, and the other returns because of the flag.
        Handler(Looper.getMainLooper()).post { initSdks() }

        initSdks()

        // The cloud config is updated only when a JSON config exists. It is refreshed, the JSON is
        // applied, and the merged result becomes WifiMgr's speed config.
        val configJson = CMLogicFactory.getInstance().get(IConfigMgr::class.java).getJsonConfig()
        if (configJson != null) {
            val cloudConfig = MyFactory.getInstance().get(ICloudConfig::class.java)
            cloudConfig.refresh()
            cloudConfig.applyJson(configJson)
            val spConfig = cloudConfig.getConfigJson()
            CMWifiFactory.getInstance().get(WifiMgr::class.java).setSpeedConfig(spConfig)
        }

    }

    override fun initAdSlots() {
        val adManager = CMMediationFactory.getInstance().get(AdManager::class.java)

        // The check stops "splash_ad" from being added twice if initAdSlots runs more than once.
        if (!adManager.hasAdSlot("splash_ad")) {
            adManager.addAdSlot("splash_ad", "application")
        }

    }

    private fun initSdks() {
        // MMKV returns the given default when a key is missing, so empty strings here mean the IDs
        // have not been saved yet.
        val logAppId = mmkv.getString("log_app_id", "")!!
        val adAppId = mmkv.getString("ad_app_id", "")!!
        val emAdId = mmkv.getString("em_ad_id", "") ?: ""

        // 检查配置，完成应用初始化
        if (!isEmpty(logAppId) && !isEmpty(adAppId)) {
            if (!appInitialized) {
                appInitialized = true

                // Sets log level 0 and debug mode, with a callback that discards all messages.
                val config = AppLogConfig(logAppId, "your_channel").apply {
                    setLogLevel(0)
                    setLogCallback(object : LogCallback {
                        override fun onLog(message: String?, throwable: Throwable?) {}
                    })
                    setDebugMode(true)
                }
                mainHandler.post {
                    AppLog.init(this, config)
                }
                // 初始化穿山甲广告
                val sdkConfig = TTAdConfig.Builder()
                    .appId(adAppId)
                    .useTextureView(true)
                    .appName(resources.getString(R.string.app_name))
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(true)
                    .directDownloadNetworkType(4, 5, 1)
                    .supportMultiProcess(true)
                    .needClearTaskReset()
                    .build()
                mainHandler.post {
                    TTAdSdk.init(this, sdkConfig)
                }

                // The log app ID doubles as the host app ID. emAdId is not checked, so an empty
                // value still goes into the config.
                val epConfig = EPConfig.Builder().apply {
                    // 当前宿主应用的 ID
                    appId(logAppId)
                    // 激励视频广告位 ID
                    excitingVideoId(emAdId)
                    // 渠道信息
                    channel("XIAOMI")
                    gameScheme(AppInfo.getName(this@HApplication))
                    hostAppName(AppInfo.getName(this@HApplication))
                    versionCode(4)
                    gameCallback(GameCallbacks.create())
                }.build()
                EPManager.init(this@HApplication, epConfig)

                // Only the main process starts the helper process and may download the so package.
                if (isMainProcess(this)) {
                    val starter = MyFactory.getInstance().get(ProcessStarter::class.java)
                    starter.startProcess()
                    // The so download starts only if EPManager says it is not ready. The cast
                    // throws if MyFactory's context is not an HApplication.
                    if ((MyFactory.getContext() as HApplication).appInitialized && !EPManager.appbrandSoReady()) {
                        val loader = CMLibFactory.getInstance().get(SoDownloader::class.java)
                        val adapterCallback = InstallCallback()
                        loader.downloadSo(adapterCallback)
                    }
                }
            }
        }
    }


    private fun initSceneMgr() {
        SceneFactory.getInstance().get(SceneMgr::class.java).apply {
            // Limits the scene manager to the listed scene codes.
            setAllowedScenes(intArrayOf(1022, 1001, 1043, 1035, 1008, 1012, 1062, 1080))
            setToastText("点我！点我！有钱赚！")
            // Only onSceneReady does any work here, marking scenes ready in IConfigMgr. The config
            // getters return null and the alert and end callbacks do nothing.
            setListener(object : SceneListener() {

                override fun checkItem(scene: String, item: String?, index: Int, sceneItem: SceneItem): Boolean {
                    return super.checkItem(scene, item, index, sceneItem)
                }

                override fun onSceneReady() {
                    CMLogicFactory.getInstance().get(IConfigMgr::class.java).setSceneReady(true)
                }

                override fun getBannerConfig(scene: String): BannerConfig? = null

                override fun getInterstitialConfig(scene: String): InterstitialConfig? = null
                override fun getDelayTime(): Long? = null
                override fun getIntervalTime(): Long? = null

                override fun onAlertShow(alertInfoBean: AlertInfoBean) {
                }

                override fun onAlertClose(alertInfoBean: AlertInfoBean) {
                }

                override fun onSceneEnd() {
                }
            })
        }
    }


    private fun initWifiSpeedTest() {
        // Lets WifiMgr open this app's screens. openSetting and openComplete act only when given
        // an Activity, while openCourse accepts any context.
        CMWifiFactory.getInstance().get(WifiMgr::class.java).setNavigator(object : WifiNavigator {
            override fun openSetting(context: Context?) {
                if (context is Activity) {
                    val intent = Intent(context, SettingActivity::class.java)
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
            }

            override fun openComplete(context: Context, type: Int, from: String) {
                if (context is Activity) {
                    context.let { CompletePageActivity.start(it, type, false, from) }
                }
            }

            override fun openCourse(context: Context, type: Int, from: String) {
                CourseAnimActivity.start(context, type, false)
            }
        })
        CMWifiFactory.getInstance().get(WifiMgr::class.java).apply {
            setSpeedTestUrl("http://h5.example/wifi/networkSpeed.test")
        }
    }

    /**
     * Shows a notification that opens SplashActivity. Request code 2 with FLAG_UPDATE_CURRENT
     * makes each call reuse and update the same PendingIntent, and FLAG_IMMUTABLE is required from
     * API 31.
     */
    fun showNotification() {
        val intent = Intent(this, SplashActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotifyHelper.show(
            this, 5 * 1000L,
            NotificationCompat.Builder(this, NotifyChannel.CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("点我！点我！有钱赚！")
                .setShowWhen(false)
                .setSmallIcon(com.alvaza.wifi.pal.R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build(),
            true
        )
    }

    /**
     * initSdks runs here as well, so the SDKs start as soon as the IDs are in MMKV, whichever
     * entry point comes first.
     */
    override fun onCreate() {
        super.onCreate()

        initSdks()

        SceneFactory.init(this)
        // Sets the startup delay to 5000 ms.
        CMLogicFactory.getInstance().get(StartupConfig::class.java).setDelay(5 * 1000L)

        // The notification, scenes, Wi-Fi navigation and guide listener are set up only in the
        // main process.
        if (isMainProcess(this)) {
            showNotification()
            initSceneMgr()
            initWifiSpeedTest()

            ThirdPartyFactory.getInstance().get(GuideEventSource::class.java).apply {
                addListener(object : GuideCallback {
                    // On success it shows a toast, dismisses the guide and saves
                    // has_show_guide_page as true. A failed result is ignored.
                    override fun onGuideResult(isSuccessful: Boolean) {
                        if (isSuccessful) {
                            "设置成功".showToast()
                            GuideHelper.dismiss()
                            SpHelper.put("has_show_guide_page", true)
                        }
                    }
                })
            }
        }
        // Runs the shared initializers after this class's own setup.
        AppInitializer.initAll()

        Tracker.track("")

    }

    /**
     * The companion's init block runs when HApplication is first loaded, before any instance is
     * built.
     */
    companion object {
        init {
            StaticInitializer.run()
        }
    }
}
