/*
 * Hosts the main pager screen. onCreate starts ad preloads, builds the page list, wires the bottom
 * tabs to it, then sets up the floating video button and a relay that shows ads on request. In
 * normal mode the pages are Welfare, WiFi, an optional scraping card, an optional big wheel, and
 * Mine last, while simple mode keeps only the WiFi page and hides the tab bar. setupPager records
 * where the optional pages landed in scrapingCardTabIndex and luckyWheelTabIndex, and the tab
 * setup, page statistics and swipe locking all read those two fields. Other screens can jump to a
 * page through start and the extra_to_index extra.
 */
package com.alvaza.chargebao.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.core.AdCallbackAdapter
import app.core.AdConfig
import app.core.AdConstants
import app.core.AdDelayConfig
import app.core.AdEventManager
import app.core.AdManager
import app.core.AdPreloader
import app.core.AdShowListener
import app.core.BigWheelFragment
import app.core.BubbleListener
import app.core.CMLogicFactory
import app.core.CMMediationFactory
import app.core.ConfigManager
import app.core.DailyCoinView
import app.core.DailyWithdrawListener
import app.core.LazyDelegateBase
import app.core.LogicService
import app.core.MainPagerAdapter
import app.core.MineFragment
import app.core.MyFactory
import app.core.ScrapingCardFragment
import app.core.StatTracker
import app.core.TabLayoutBase
import app.core.UrlManager
import app.core.ViewClickAgent
import app.core.ViewUtils
import app.core.WelfareFragment
import app.core.WifiFragment
import app.core.showToast
import com.alvaza.wifi.pal.R
import com.alvaza.chargebao.bean.InspireVideo
import com.alvaza.chargebao.main.alert.HomeTakeCashAlert
import com.alvaza.chargebao.view.ChargeBaoMainTabLayout
import com.alvaza.chargebao.view.MainFloatView
import kotlin.random.Random

class MainActivity : LazyDelegateBase(com.alvaza.wifi.pal.R.layout.activity_main) {

    private val urlManager = MyFactory.getInstance().createInstance(UrlManager::class.java)
    private val coinManager = MyFactory.getInstance().createInstance(DailyCoinView::class.java)

    // 刮刮卡 Tab 的索引，-1 表示未启用
    private var scrapingCardTabIndex: Int = -1

    // 大转盘 Tab 的索引，-1 表示未启用
    private var luckyWheelTabIndex: Int = -1

    companion object {
        /**
         * Contexts that are not activities get FLAG_ACTIVITY_NEW_TASK so they can start the
         * activity. Within this class only onNewIntent reads the index extra.
         */
        fun start(context: Context, index: Int) {
            val intent = Intent(context, MainActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("extra_to_index", index)
            context.startActivity(intent)
        }
    }

    /**
     * Must run after setupPager, which sets scrapingCardTabIndex and luckyWheelTabIndex that the
     * tab logic reads.
     */
    private fun setupTabs() {
        findViewById<ChargeBaoMainTabLayout>(R.id.layout_tab).setOnTabClickListener(object :
            TabLayoutBase.OnTabClickListener {
            // Tab positions equal pager positions, because setupTabs adds the optional tabs at the
            // same indices where setupPager inserts their pages.
            override fun onTabClick(tab: Int, position: Int) {
                findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(position, false)
                refreshCurrentFragment(position)
                // 刮刮卡页禁止左右滑动
                findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled =
                    (position != scrapingCardTabIndex)
            }
        })

        findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    refreshCurrentFragment(position)
                    findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled =
                        (position != scrapingCardTabIndex)

                    // Positions map to pages by the insertion rule in setupPager. With both
                    // optional pages, 2 is the scraping card, 3 the wheel and 4 Mine. With only
                    // the wheel, 2 is the wheel and 3 Mine. With neither, 2 is Mine.
                    when (position) {
                        0 -> StatTracker.track("wefare")
                        1 -> StatTracker.track("wifi")
                        2 -> {
                            if (scrapingCardTabIndex == 2) {
                                StatTracker.trackWithTag("scraping_card", "tab")
                            } else if (luckyWheelTabIndex == 2) {
                                StatTracker.trackWithTag("lucky_wheel", "tab")
                            } else {
                                StatTracker.track("me")
                            }
                        }
                        3 -> {
                            // 只有大转盘在4号位时，才是大转盘
                            if (luckyWheelTabIndex == 3) {
                                StatTracker.trackWithTag("lucky_wheel", "tab")
                            } else {
                                // 其他情况都是"我的"
                                StatTracker.track("me")
                            }
                        }
                        4 -> StatTracker.track("me")
                    }

                }
            })
        // 根据是否简洁模式，隐藏或显示底部 Tab
        val configManager = MyFactory.getInstance().createInstance(ConfigManager::class.java)

        // In simple mode the tab bar is hidden and never bound to the pager, so only the single
        // WiFi page is reachable.
        if (configManager.isSimpleMode) {
            // ========== 简洁模式：隐藏底部 Tab，只保留 WiFi 列表 ==========
            ViewUtils.hide(findViewById<ChargeBaoMainTabLayout>(R.id.layout_tab))
        } else {
            // ========== 普通模式：添加 Tab ==========
            if (scrapingCardTabIndex != -1) {
                findViewById<ChargeBaoMainTabLayout>(R.id.layout_tab).addTab(2)
            }
            // 大转盘 Tab (位置在刮刮卡之后)
            if (luckyWheelTabIndex != -1) {
                // This uses the same index rule as setupPager so the wheel tab lines up with its
                // page.
                val targetIndex = if (scrapingCardTabIndex != -1) 3 else 2
                findViewById<ChargeBaoMainTabLayout>(R.id.layout_tab).addTab(targetIndex)
            }
            val tabLayout = findViewById<ChargeBaoMainTabLayout>(R.id.layout_tab)
            tabLayout.selectTab(0)
            tabLayout.bindViewPager(findViewById(R.id.view_pager))
        }
    }

    private fun setupFloatView() {
        val configManager = MyFactory.getInstance().createInstance(ConfigManager::class.java)
        // The floating view appears only when it is not configured hidden and simple mode is off.
        if (!configManager.isFloatHidden && !configManager.isSimpleMode) {  //主界面悬浮窗
            showFloatView()
        } else {
            ViewUtils.hide(findViewById<MainFloatView>(R.id.view_float))
        }
        coinManager.addListener(this, object : DailyWithdrawListener {


        })
    }

    private fun showFloatView() {
        ViewUtils.show(findViewById<MainFloatView>(R.id.view_float))
        findViewById<MainFloatView>(R.id.view_float).setOnClickListener {
            ViewClickAgent.trackClick(it)
            // Comparing with != true also treats a null value as no remaining views, so the toast
            // shows and the alert is skipped.
            if (findViewById<MainFloatView>(R.id.view_float).mHasGetCount != true){
                "视频观看次数已达上限".showToast()
                return@setOnClickListener
            }
            // nextInt(40) yields 0 to 39, so the height passed to the alert falls between 60 and
            // 99.
            val height = Random.nextInt(40) + 60
            HomeTakeCashAlert.show(this@MainActivity, height)

        }


        // The view gets the current video once. The listener then replaces it whenever the ads
        // refresh or a new video finishes loading.
        val video = urlManager.getInspireVideo()
        findViewById<MainFloatView>(R.id.view_float).setVideo(video)
        urlManager.addListener(this, object : BubbleListener {

            override fun onAdRefresh() {
                findViewById<MainFloatView>(R.id.view_float).setVideo(urlManager.getInspireVideo())
            }

            override fun onVideoLoaded(video: InspireVideo) {
                super.onVideoLoaded(video)
                findViewById<MainFloatView>(R.id.view_float).setVideo(video)
            }

        })

    }


    private fun setupPager() {
        val configManager = MyFactory.getInstance().createInstance(ConfigManager::class.java)
        val isSimpleMode = configManager.isSimpleMode

        // 判断是否为简洁模式
        val fragments: ArrayList<Fragment> = if (isSimpleMode) {
            // 简洁模式：只显示 WiFi 列表
            arrayListOf(WifiFragment.instance)
        } else {

            // ========== 普通模式：显示所有 Tab ==========
            arrayListOf<Fragment>(
                WelfareFragment(),                  // 位置 0
                WifiFragment.instance,         // 位置 1
                MineFragment.newInstance()          // 位置 2 (刮刮卡、大转盘会插在我的前面)
            )
        }

        if (!configManager.isSimpleMode) {
            // 刮刮卡插入到索引 2 的位置 (WifiFragment 之后，MineFragment 之前)
            if (configManager.hasScrapingCard()) {
                // Inserting at 2 pushes MineFragment to 3, so Mine stays last.
                fragments.add(2, ScrapingCardFragment())
                scrapingCardTabIndex = 2
            }

            // 大转盘：如果有刮刮卡，就插在 3；否则插在 2
            if (configManager.hasBigWheel()) {
                // hasScrapingCard is queried again here. With both options the list becomes
                // Welfare, WiFi, scraping card, wheel, Mine.
                val wheelIndex = if (configManager.hasScrapingCard()) 3 else 2
                luckyWheelTabIndex = wheelIndex
                fragments.add(wheelIndex, BigWheelFragment())
            }
        }
        // 设置 offscreenPageLimit 以保持所有 Fragment 活跃
        findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = fragments.size
        // The adapter's item count is fixed at the list size here, and the lambda returns the same
        // fragment objects from the captured list.
        findViewById<ViewPager2>(R.id.view_pager).adapter =
            MainPagerAdapter(this, fragments.size) { fragments[it] }
    }

    private fun setupAds() {
        val adMgr = CMMediationFactory.getInstance().createInstance(AdManager::class.java)
        adMgr.preloadAd("page_ad_senior_signin", "main_create")

        adMgr.loadAdWithDelay("view_ad_alert_in", "main_create", AdDelayConfig.getDelay(), 0)

        adMgr.loadAdWithDelay("view_ad_main", "main_create", AdConstants.getMainDelay(), 0)

        adMgr.preloadAd("page_ad_charge_receive", "main_create")
        adMgr.preloadAd("page_ad_alert_close", "main_create")
        adMgr.preloadAd("page_ad_reward_video", "main_create")
        AdPreloader.preload(this, "main_create")
        adMgr.preloadAd("page_ad_bubble", "main_create")
        adMgr.preloadAd("page_ad_exit", "main_create")

        adMgr.preloadAd("page_ad_result", "main_create")

        // Each time the alert-close ad is shown, another one is preloaded under the impression
        // scene so a fresh ad is ready for the next show.
        adMgr.addListener(this, object : AdCallbackAdapter() {
            override fun onAdShow(
                config: AdConfig,
                ad: Any?
            ) {
                if (TextUtils.equals(config.getAdKey(), "page_ad_alert_close")) {
                    adMgr.preloadAd("page_ad_alert_close", "impression")
                }
            }
        })

    }


    // 选中最后一页 ("我的") 时刷新该页
    private fun refreshCurrentFragment(position: Int) {
        try {
            val viewPager = findViewById<ViewPager2>(R.id.view_pager)

            // viewPager.adapter.itemCount 会随着 Tab 的增删而变化
            val myTabIndex = (viewPager.adapter?.itemCount?: 0) - 1

            if (position == myTabIndex&& position >= 0) {
                // The fragment manager's list is indexed by pager position. The type check and the
                // surrounding catch mean a different order or an out-of-range index only prints a
                // stack trace.
                val fragments = supportFragmentManager.fragments
                if (fragments[position] is MineFragment) (fragments[position]as? MineFragment)?.refreshAdapter()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // super runs first, so the activity starts closing before the exit ad is requested with
        // this activity as host.
        super.onBackPressed()
        CMMediationFactory.getInstance().createInstance(AdManager::class.java).showAd(this, "page_ad_exit", "main")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatTracker.track("create")

        // Ad preloads start before any page is built. setupFloatView runs last, after the tab
        // layout exists.
        setupAds()
        setupPager()
        setupTabs() // Tab 设置
        setupFloatView()
        // Requests raised through AdEventManager are forwarded to AdManager with this activity as
        // the host for the ad.
        MyFactory.getInstance().createInstance(AdEventManager::class.java).addListener(this, object : AdShowListener {
                override fun onShowAd(adKey: String, showScene: String) {
                    CMMediationFactory.getInstance().createInstance(AdManager::class.java)
                        .showAd(this@MainActivity, adKey, showScene)
                }
            })

        // 简洁模式下请求一次配置
        val configManager = MyFactory.getInstance().createInstance(ConfigManager::class.java)
        // Simple mode requests configuration once per creation. onNewIntent can request it again
        // through the extra_request_config flag.
        if (configManager.isSimpleMode) {
            MyFactory.getInstance().createInstance(UrlManager::class.java).requestConfig()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // 检查是否有强制刷新配置的标记
        if (intent != null && intent.getBooleanExtra("extra_request_config", false)) {
            urlManager.requestConfig()
        }
        // 获取目标 Tab 索引
        val index = intent?.getIntExtra("extra_to_index", -1) ?: -1

        // A missing extra yields -1 and leaves the page unchanged. Unlike a tab click, this call
        // animates the scroll, and the resulting onPageSelected refreshes Mine and records
        // statistics.
        if (index != -1) {
            // 如果指定了 Tab 索引，则滚动过去
            findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(index)
        }
    }

    override fun onResume() {
        super.onResume()
        // Enabling on every resume undoes the disable done by GuideWallPagerActivity's
        // set-wallpaper button.
        CMLogicFactory.getInstance().createInstance(LogicService::class.java).setEnabled(true)
    }
}
