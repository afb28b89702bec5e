/*
 * Result screen shown after an optimization run: the "optimize_type" extra picks the title, icon
 * and info text, and the content panel slides up into view. All setup runs from onCreate through
 * setUpToolbar, which also shows the "view_ad_result" ad, records a key from ProtectManager and,
 * when "extra_add_coin" is true, requests a coin reward whose success callback marks the type as
 * rewarded and opens TakeGoldAlert. When the slide-in ends and the config enables it, a
 * BaiduNewsFragment fills a screen-high container below. The "page_ad_result" position is reported
 * on back, closes the screen when its ad closes and is released in onDestroy.
 */
package com.alvaza.chargebao.main.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.core.AdCallbackAdapter
import app.core.AdConfig
import app.core.AdManager
import app.core.ActivityCompleteBinding
import app.core.AdStats
import app.core.BubbleType
import app.core.CMWifiFactory
import app.core.ConfigManager
import app.core.DisplayUtil
import app.core.EventLogger
import app.core.EventTracker
import app.core.KeyRecorder
import app.core.LazyDelegateBase
import app.core.MediationFactory
import app.core.MyFactory
import app.core.ProtectManager
import app.core.SceneConfig
import app.core.SceneFactory
import app.core.SpeedFormatter
import app.core.UrlManager
import app.core.ViewClickAgent
import app.core.WelfareListener
import app.core.WifiHelper
import app.core.WifiSpeedInfo
import cm.scene2.ui.simple.BaiduNewsFragment
import com.alvaza.chargebao.main.alert.TakeGoldAlert
import com.alvaza.wifi.pal.R

class CompletePageActivity : LazyDelegateBase() {
    /**
     * Read from the intent in setUpToolbar; it is 0 until then, and addCoinReward and the reward
     * callback read it later.
     */
    private var optimizeType = 0
    /**
     * Lazy, so the layout is inflated on first use, which is setContentView in onCreate.
     */
    private val binding by lazy { ActivityCompleteBinding.inflate(layoutInflater) }
    private val mediationManager =
        MediationFactory.getInstance().createInstance(AdManager::class.java)
    private val protectManager = MyFactory.getInstance().createInstance(ProtectManager::class.java)
    /**
     * Does far more than the toolbar: it wires the ad listener, shows the ad, fills in the result,
     * starts the animation and may request a reward, all in this order.
     */
    private fun setUpToolbar() {
        val backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_back)
        backDrawable?.setTint(ContextCompat.getColor(this, com.alvaza.wifi.pal.R.color.colorWhite))
        binding.myToolbar.setLeftIcon(backDrawable)
        binding.myToolbar.setTitleColor(com.alvaza.wifi.pal.R.color.colorWhite)
        window.statusBarColor = ContextCompat.getColor(this, com.alvaza.wifi.pal.R.color.blueMain)
        mediationManager.setAdListener(
            this,
            object : AdCallbackAdapter() {
                override fun onAdClosed(config: AdConfig, ad: Any?) {
                    super.onAdClosed(config, ad)
                    // Only the "page_ad_result" position finishes the screen; closing the
                    // "view_ad_result" ad shown below leaves the page open.
                    if ("page_ad_result" == config.position) {
                        finish()
                    }
                }
            }
        )
        EventLogger.log("view_ad_result")
        mediationManager.showAd("view_ad_result", binding.adContainer)
        optimizeType = intent.getIntExtra("optimize_type", 0)
        showResult(optimizeType)
        playEntryAnimation()
        // The key depends only on the optimize type, so the same type always records the key
        // ProtectManager returns for it.
        val key = protectManager.getKey(optimizeType)
        KeyRecorder.record(key)
        val extraAddCoin = intent.getBooleanExtra("extra_add_coin", false)
        if (extraAddCoin) {
            addCoinReward()
        }
    }

    private fun addCoinReward() {
        // The subtype is one more than the type, e.g. type 3 (battery) sends subtype 4.
        val subtype = 1 + optimizeType
        val urlManager = MyFactory.getInstance().createInstance(UrlManager::class.java)
        val toolTaskBean = urlManager.toolTaskBean
        // Fallback of 100 coins, kept when there is no task bean, no coin config, no matching
        // field, or a type outside 0 to 3 (e.g. type 4 asks for 100).
        var coin = 100
        toolTaskBean?.let {
            val coinConfig = toolTaskBean.coin_config
            coinConfig?.let {
                // Types map to fields as 0 clean, 1 boost, 2 cool, 3 battery; a null field leaves
                // the 100 default in place.
                if (optimizeType == 0 && coinConfig.clean != null) {
                    coin = coinConfig.clean
                } else if (optimizeType == 1 && coinConfig.boost != null) {
                    coin =
                        coinConfig.boost
                } else if (optimizeType == 3 && coinConfig.battery != null) {
                    coin =
                        coinConfig.battery
                } else if (optimizeType == 2 && coinConfig.cool != null) {
                    coin =
                        coinConfig.cool
                }
            }
        }
        // The listener is set before requestReward so the result of that request reaches it.
        urlManager.setListener(this, object : WelfareListener {
            // These coin and subtype parameters shadow the locals above, so the alert shows the
            // values the reward result reports, not the ones requested.
            override fun onReward(success: Boolean, type: BubbleType, subtype: Int, coin: Int, id: Int) {
                if (success) {
                    // Runs only on success; a failed reward neither marks the type nor shows an
                    // alert.
                    protectManager.markRewarded(optimizeType)
                    EventTracker.trackWithValue("gold_get", optimizeType)
                    TakeGoldAlert.show(
                        this@CompletePageActivity,
                        coin,
                        false,
                        BubbleType.MAIN_CLEAN_TYPE, subtype, id, BubbleType.MAIN_CLEAN_TYPE
                    )
                }
            }

        })
        urlManager.requestReward(BubbleType.MAIN_CLEAN_TYPE, subtype, coin, 0)
    }

    private fun playEntryAnimation() {
        // Posted so the panel has been laid out and measuredHeight holds its real size instead of
        // 0.
        binding.llContent.post {
            binding.llContent.visibility = View.VISIBLE
            val height = binding.llContent.measuredHeight
            // Starts shifted down by its own height, e.g. a 600 px panel moves from 600 to 0, so
            // it slides up from fully below its place.
            val animation =
                ObjectAnimator.ofFloat(binding.llContent, "translationY", height.toFloat(), 0f)
            animation.duration = 700
            animation.start()
            animation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    runOnUiThread {
                        val adContainer = findViewById<FrameLayout>(R.id.fl_bd)
                        val configManager =
                            MyFactory.getInstance().createInstance(ConfigManager::class.java)
                        val baiduNewsEnabled = configManager.isBaiduNewsEnabled
                        // When disabled the container keeps its layout state and no fragment is
                        // added.
                        if (baiduNewsEnabled) {
                            adContainer.visibility = View.VISIBLE
                            val params = adContainer.layoutParams
                            val screenHeight = DisplayUtil.getScreenHeight(this@CompletePageActivity)
                            // The news container is made one full screen tall below the result
                            // content.
                            params.height = screenHeight
                            adContainer.layoutParams = params
                            val config = SceneFactory.getInstance().createInstance(
                                SceneConfig::class.java
                            )
                            val fragment = BaiduNewsFragment.newInstance(
                                config.newsChannel,
                                configManager.newsTag
                            )
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.fl_bd, fragment)
                                .commitAllowingStateLoss()
                        }

                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
    }


    /**
     * Types 8, 10 and 17 and any value above 18 fall to the else branch, which leaves the title
     * empty and the info at complete_info_over.
     */
    private fun showResult(optimizeType: Int) {
        var title = ""
        // Unknown types fall back to the clean icon; 0 means the icon is left unchanged
        var resId = R.drawable.icon_clean_wancheng
        var info = getString(R.string.complete_info_over)
        when (optimizeType) {
            0 -> {
                title = getString(R.string.clean_text)
                resId = R.drawable.icon_clean_wancheng
            }

            1 -> {
                title = getString(R.string.boost_text)
                resId = R.drawable.icon_boost_wancheng
            }

            2 -> {
                title = getString(R.string.cooler_text)
                resId = R.drawable.icon_cool_wancheng
                info = getString(R.string.text_cool_complete)
            }

            3 -> {
                title = getString(R.string.battery_saver_text)
                resId = R.drawable.icon_bartery_wancheng
            }

            4 -> {
                title = getString(R.string.deep_clean_text)
                resId = R.drawable.ic_deep_clean
            }

            5 -> {
                title = getString(R.string.deep_boost_text)
                resId = R.drawable.ic_deep_boost
            }

            6 -> {
                title = getString(R.string.wechat)
                resId = R.drawable.icon_weixinjieshu
            }

            7 -> {
                title = getString(R.string.video_clean_text)
                resId = R.drawable.icon_shipinjieshu
            }

            9 -> {
                title = getString(R.string.safe)
                resId = R.drawable.antivirus_end_icon
                info = getString(R.string.complete_security)
            }

            11 -> {
                title = getString(R.string.wifi_boost)
                resId = R.drawable.icon_wljs_jieguo
                info = getString(R.string.complete_wifi_boost)
            }

            12 -> {
                title = getString(R.string.wifi_connect)
                info = getString(R.string.wifi_connect_success)
                resId = 0
            }

            // Type 13 shows measured speed: the title joins the two parts that splitSpeed returns
            // and adds "/s", and the info formats the bandwidth times 100.
            13 -> {
                resId = R.drawable.icon_wlcs_jieguo
                binding.myToolbar.setTitleColor(R.color.complete_page_value_color)
                val speedInfo = CMWifiFactory.getInstance().createInstance(
                    WifiSpeedInfo::class.java
                )
                title = (
                    SpeedFormatter.splitSpeed(speedInfo.bandwidth.toLong())[0] +
                            SpeedFormatter.splitSpeed(speedInfo.bandwidth.toLong())[1] + "/s"
                )
                info = "相当于" + SpeedFormatter.formatBandwidth(
                    (speedInfo.bandwidth * 100).toLong()
                ) + "带宽"
            }

            14 -> {
                title = getString(R.string.fangcengwang_text)
                resId = R.drawable.icon_fcw_jieguo
                // The info line shows the connected network's SSID in place of a fixed string.
                info = WifiHelper.getConnectedSsid()
            }

            15 -> {
                title = getString(R.string.mobile_boost_text)
                info = getString(R.string.mobile_boost_result_text)
                resId = 0
            }

            16 -> {
                title = getString(R.string.safe_test_text)
                info = "您的手机很安全"
                resId = 0
            }

            18 -> {
                title = getString(R.string.item_network_boost)
                info = getString(R.string.network_optimize_result)
                resId = 0
            }

            else -> {
                binding.layoutTop.tvOptimizeInfo.setText(R.string.complete_info_over)
            }
        }
        // Applied after the when block, so it replaces any text the branches set directly on this
        // view.
        binding.layoutTop.tvOptimizeInfo.text = info
        binding.myToolbar.setTitle(title)
        binding.myToolbar.setOnClickCloseListener { view ->
            ViewClickAgent.trackClick(view)
            onBackPressed()
        }
        // Types 12, 15, 16 and 18 set resId to 0, so the icon from the layout stays as is.
        if (resId != 0) {
            binding.layoutTop.ivIcon.setImageResource(resId)
        }
    }


    /**
     * Both reports go out before super.onBackPressed, which closes the screen.
     */
    override fun onBackPressed() {
        mediationManager.reportAction(
            this,
            "page_ad_result",
            "back"
        )
        AdStats.report("page_ad_result", "impression")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content must be set before setUpToolbar, whose animation later looks up fl_bd
        // through findViewById.
        setContentView(binding.root)
        setUpToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases only the "page_ad_result" position; "view_ad_result" is not released here.
        mediationManager.releaseAd("page_ad_result")
    }

    companion object {
        /**
         * Packs the type, the reward flag and the source into the intent extras that setUpToolbar
         * reads.
         */
        fun start(
            context: Activity,
            optimizeResultType: Int,
            addCoin: Boolean,
            from: String
        ) {
            val intent = Intent(context, CompletePageActivity::class.java)
            intent.putExtra("optimize_type", optimizeResultType)
            intent.putExtra("extra_add_coin", addCoin)
            intent.putExtra("extra_from", from)
            context.startActivity(intent)
            // Called right after startActivity so the slide animations apply to this transition.
            context.overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_left)
        }
    }
}
