/*
 * Plays a full-screen Lottie animation chosen by an integer type from the launching intent, then
 * tries to show the "page_ad_result" ad and moves on to a result page. The companion start method
 * packs the type, scene name, coin flag and source into extras, and onCreate reads them in
 * initAnimation. initAnimation picks the animation, toolbar title and optional scan list, and
 * registers the ad and Wi-Fi listeners. Playback begins in onResume and an end listener calls
 * showAd; the page leaves through navigateNext, either at once when no ad shows or when the ad
 * closes or the user returns. The flags backPressed, adShown, wifiConnected and resultShown are
 * shared between these callbacks and decide whether the page continues or just finishes.
 */
package com.alvaza.chargebao.main.anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import app.core.AdCallbackAdapter
import app.core.AdConfig
import app.core.AdListener
import app.core.AdManager
import app.core.AdShowTracker
import app.core.AnimUtils
import app.core.BoostItem
import app.core.CleanUtils
import app.core.ConnectModel
import app.core.CourseAnimBinding
import app.core.EventTracker
import app.core.LazyDelegateBase
import app.core.LibFactory
import app.core.LibManager
import app.core.MediationFactory
import app.core.SceneFactory
import app.core.SceneModel
import app.core.StringUtils
import app.core.ToastUtils
import app.core.ViewClickAgent
import app.core.WifiCallbackAdapter
import app.core.WifiFactory
import cm.scene2.ui.simple.DisChargeActivity
import com.airbnb.lottie.LottieDrawable
import com.alvaza.wifi.pal.R

/**
 * 各种动画页面，播放完动画后展示广告，有的动画有其他需要处理的东西
 */
class CourseAnimActivity : LazyDelegateBase() {
  /**
   * Inflated on first access; onCreate sets its root as the content view before initAnimation
   * touches any view in it.
   */
  private val mBinding by lazy { CourseAnimBinding.inflate(layoutInflater) }
  /**
   * Shows and releases the result ad; the same instance gets adListener added in initAnimation and
   * removed in releaseAds.
   */
  private var mediationManager: AdManager = MediationFactory.getInstance().createInstance(AdManager::class.java)
  /**
   * Runs the clean task for the types that call runCleanTask.
   */
  private var libManager: LibManager = LibFactory.getInstance().createInstance(LibManager::class.java)
  /**
   * Chooses the animation, title, tip texts and scan list; it stays 0 when the intent has no
   * extra, which selects the clean animation and starts a clean.
   */
  private var courseAnimType: Int = 0
  /**
   * Set on the first back press so that the close of the ad, or the return to the page, finishes
   * the page instead of going to the next one.
   */
  private var backPressed = false
  /**
   * Only used by type 12: written by the Wi-Fi callbacks and read when the result animation ends,
   * to decide between showAd and finish.
   */
  private var wifiConnected = false
  private var animationEnded = false
  /**
   * True once a showAd call returned true; onResume then treats a return to the page as coming
   * back from the ad.
   */
  private var adShown = false
  /**
   * Type 12 only: set when the success or fail animation starts, so that an end event before it is
   * ignored.
   */
  private var resultShown = false

  /**
   * Only reacts to the close of "page_ad_result"; other ad keys reported to the same listener are
   * ignored.
   */
  private val adListener: AdListener = object : AdCallbackAdapter() {
    override fun onAdClosed(config: AdConfig, ad: Any?) {
      super.onAdClosed(config, ad)
      if ("page_ad_result" == config.getAdKey()) {
        if (!backPressed) {
          navigateNext()
        } else {
          this@CourseAnimActivity.finish()
        }
      }
    }
  }

  /**
   * Empty unless the launcher passed a scene; a non-empty value gets a timestamp recorded, and
   * "page_charge" reroutes navigateNext.
   */
  private var sceneName: String = ""

  /**
   * Does not start playback, which happens in onResume, so every listener added here is in place
   * before the first frame.
   */
  private fun initAnimation() {
    if (intent != null) {
      courseAnimType = intent.getIntExtra("course_anim_type", 0)
      sceneName = intent.getStringExtra("scene_name")!!
    }
    if (!TextUtils.isEmpty(sceneName)) {
      val sceneModel = SceneFactory.getInstance().createInstance(SceneModel::class.java)
      sceneModel.setSceneTime(sceneName, System.currentTimeMillis())
    }
    mBinding.myToolbar.setTitleColor(R.color.white)
    window.statusBarColor = ContextCompat.getColor(this, R.color.blueMain)
    EventTracker.log("page_ad_result", "animation_create")
    EventTracker.logWithContext(this, "animation_create")
    EventTracker.log("page_ad_back", "animation_create")
    // Both listeners are registered with the activity; adListener is removed again in releaseAds.
    mediationManager.addListener(this, adListener)
    WifiFactory.getInstance().createInstance(ConnectModel::class.java).addListener(this, wifiListener)

    mBinding.lottieScan.clearAnimation()
    // Types 0, 2 and 4 also call runCleanTask; a type with no branch here gets no animation file
    // or title set.
    when (courseAnimType) {
      // Types 6, 7, 8 and 10 share the clean animation with type 0 and differ only in title; only
      // type 0 runs the clean task.
      0, 6, 7, 8, 10 -> {
        mBinding.lottieScan.setAnimation("anim/clean/clean.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/clean/images")
        if (courseAnimType == 6) {
          mBinding.myToolbar.title = this.getString(R.string.wechat)
        } else if (courseAnimType == 0) {
          runCleanTask()
          mBinding.myToolbar.title = this.getString(R.string.clean_text)
        } else if (courseAnimType == 7) {
          mBinding.myToolbar.title = this.getString(R.string.video_clean_text)
        } else if (courseAnimType == 8) {
          mBinding.myToolbar.title = this.getString(R.string.download_clean)
        }
      }
      1 -> {
        mBinding.lottieScan.setAnimation("anim/boost/boost.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/boost/images")
        mBinding.myToolbar.title = this.getString(R.string.boost_text)
      }
      2 -> {
        mBinding.tvAnimTip.setText(R.string.cool_down_animation_1)
        mBinding.lottieScan.setAnimation("anim/cool/cool.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/cool/images")
        runCleanTask()
        mBinding.myToolbar.title = this.getString(R.string.cooler_text)
      }
      3 -> {
        mBinding.tvAnimTip.setText(R.string.save_battery_animation_1)
        mBinding.lottieScan.setAnimation("anim/battery/battery.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/battery/images")
        mBinding.myToolbar.title = this.getString(R.string.battery_saver_text)
      }
      4 -> {
        mBinding.lottieScan.setAnimation("anim/clean/clean.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/clean/images")
        runCleanTask()
        mBinding.myToolbar.title = this.getString(R.string.deep_clean_text)
      }
      5 -> {
        mBinding.lottieScan.setAnimation("anim/deepboost/deep_boost.json")
        mBinding.myToolbar.title = this.getString(R.string.deep_boost_text)
      }
      11 -> {
        mBinding.lottieScan.setAnimation("anim/wifi_boost/data.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/wifi_boost/images")
        mBinding.myToolbar.title = this.getString(R.string.wifi_boost_title)
      }
      12 -> {
        mBinding.lottieScan.setAnimation("anim/wifi_connect/data.json")
        // Loops until a connect result swaps in the one-shot success or fail animation, so the end
        // listener acts only after that result plays.
        mBinding.lottieScan.repeatCount = LottieDrawable.INFINITE
        mBinding.myToolbar.title = this.getString(R.string.wifi_connect)
      }
      14 -> {
        mBinding.myToolbar.title = this.getString(R.string.fangcengwang_text)
        mBinding.lottieScan.setAnimation("anim/fcw/data.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/fcw/images")
      }
      15 -> {
        mBinding.myToolbar.title = this.getString(R.string.mobile_boost_text)
        mBinding.lottieScan.setAnimation("anim/mobile/data.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/mobile/images")
      }
      16 -> {
        mBinding.myToolbar.title = this.getString(R.string.safe_test_text)
        mBinding.lottieScan.setAnimation("anim/safe_test/data.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/safe_test/images")
      }
      18 -> {
        mBinding.myToolbar.title = this.getString(R.string.network_optimize)
        mBinding.lottieScan.setAnimation("anim/network_boost/data.json")
        mBinding.lottieScan.setImageAssetsFolder("anim/network_boost/images")
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mBinding.lottieScan.addAnimatorListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        // Every type except 12 goes straight to showAd when its animation ends.
        override fun onAnimationEnd(animation: Animator) {
          animationEnded = true
          // wifi连接动画需等连接结果动画播放完
          if (courseAnimType == 12 && !resultShown) {
            return
          }
          // wifi可能会连接失败，连接失败时直接关闭页面
          if (courseAnimType == 12 && !wifiConnected) {
            this@CourseAnimActivity.finish()
            return
          }
          showAd()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
      })
    }
    // 根据动画进度切换提示文字或标记完成的条目
    mBinding.lottieScan.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimator ->
      if (valueAnimator == null) {
        return@AnimatorUpdateListener
      }
      // Stays 0 when the value cannot be read as a Float; 0 passes no threshold below, so nothing
      // changes on that frame.
      var valueAnim = 0f
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        try {
          valueAnim = valueAnimator.animatedValue as Float
        } catch (e: Exception) {
        }
      }
      // Progress runs from 0 to 1 and type 3 switches text at quarter marks: 0.6 lies between 0.5
      // and 0.75 and shows the third text. A value exactly on a mark, such as 0.5, matches no
      // branch and keeps the current text.
      if (courseAnimType == 3) {
        if (valueAnim > 0.25 && valueAnim < 0.5) {
          mBinding.tvAnimTip.setText(R.string.save_battery_animation_2)
        } else if (valueAnim > 0.5 && valueAnim < 0.75) {
          mBinding.tvAnimTip.setText(R.string.save_battery_animation_3)
        } else if (valueAnim > 0.75) {
          mBinding.tvAnimTip.setText(R.string.save_battery_animation_4)
        }
      } else if (courseAnimType == 2) {
        // Type 2 switches at roughly sixths of the progress; for example 0.4 lies between 0.34 and
        // 0.5 and shows the third cool-down text.
        if (valueAnim > 0.17 && valueAnim < 0.34) {
          mBinding.tvAnimTip.setText(R.string.cool_down_animation_2)
        } else if (valueAnim > 0.34 && valueAnim < 0.5) {
          mBinding.tvAnimTip.setText(R.string.cool_down_animation_3)
        } else if (valueAnim > 0.5 && valueAnim < 0.67) {
          mBinding.tvAnimTip.setText(R.string.cool_down_animation_4)
        } else if (valueAnim > 0.67 && valueAnim < 0.84) {
          mBinding.tvAnimTip.setText(R.string.cool_down_animation_5)
        } else if (valueAnim > 0.84) {
          mBinding.tvAnimTip.setText(R.string.cool_down_animation_6)
        }
      } else if (courseAnimType == 12 || courseAnimType == 11 || courseAnimType == 14 || courseAnimType == 15 || courseAnimType == 16 || courseAnimType == 18) {
        // Marks the first list item done on every frame between 40% and 50% progress and the
        // second after 90%, so finishItem is called repeatedly while the value stays in a range.
        if (valueAnim > 0.40 && valueAnim < 0.50) {
          mBinding.networkBoostLayout.finishItem(0)
        } else if (valueAnim > 0.90) {
          mBinding.networkBoostLayout.finishItem(1)
        }
      }
    })
    // The toolbar close button goes through the same back handling, so it can also show the ad
    // first.
    mBinding.myToolbar.setOnClickCloseListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        ViewClickAgent.onClick(v)
        onBackPressed()
      }
    })

    // Types 11, 14, 15, 16 and 18 fill the list with fixed texts; the two arrays are paired by
    // index.
    if (courseAnimType == 11) {
      showScanDialog(
        "正在加速...",
        arrayOf("WiFi信号增强", "优化网络节点"),
        arrayOf(
          "防止信号频段干扰",
          "选择最优路径"
        )
      )
    }
    if (courseAnimType == 14) {
      showScanDialog(
        "正在扫描...",
        arrayOf("是否存在其他设备连接", "优化网络节点"),
        arrayOf(
          "防止他人蹭网",
          "选择最优路径"
        )
      )
    }
    if (courseAnimType == 12) {
      val tasks = arrayOf("验证密码", "建立连接")
      val descs = arrayOf("验证密码正确性", "分配接入")
      // When a stored scan result exists, its SSID is shown as the network name; otherwise no name
      // is set.
      val result = WifiFactory.getInstance().createInstance(ConnectModel::class.java).getScanResult()
      if (null != result) {
        showScanDialog("正在连接...", tasks, descs, result.SSID)
      } else {
        showScanDialog("正在连接...", tasks, descs)
      }
    }
    if (courseAnimType == 15) {
      showScanDialog(
        "正在扫描...",
        arrayOf("移动信号增强", "优化网络节点"),
        arrayOf(
          "防止信号频段干扰",
          "选择最优路径"
        ),
        "移动网络"
      )
    }
    if (courseAnimType == 16) {
      showScanDialog(
        "正在扫描...",
        arrayOf("检测当前网络安全情况"),
        arrayOf("防止盗取信息"),
        "移动网络"
      )
    }
    if (courseAnimType == 18) {
      showScanDialog(
        "正在扫描...",
        arrayOf("游戏加速中", "游戏优化中"),
        arrayOf(
          "正在自动扫描手机内游戏",
          "正在稳定低延迟，流畅不掉线"
        ),
        "游戏加速"
      )
    }
  }

  /**
   * Shows networkBoostLayout with one BoostItem per entry of leftBoostItems, paired by index with
   * rightDetails and all using the same icon. An empty title or a null or empty array returns
   * before the layout is made visible, and remark is applied only when it is not empty.
   */
  private fun showScanDialog(
    title: String,
    leftBoostItems: Array<String>?,
    rightDetails: Array<String>?,
    remark: String? = null
  ) {
    if (StringUtils.isEmpty(title) || null == leftBoostItems || leftBoostItems.isEmpty() || null == rightDetails || rightDetails.isEmpty()) {
      return
    }
    mBinding.networkBoostLayout.visibility = View.VISIBLE
    mBinding.networkBoostLayout.title = title
    if (!StringUtils.isEmpty(remark)) {
      mBinding.networkBoostLayout.wifiName = remark
    }
    var leftBoostItemsSize = leftBoostItems.size
    var leftIndex = 0
    while (leftIndex < leftBoostItemsSize) {
      mBinding.networkBoostLayout.addItem(BoostItem(R.drawable.ic_wifi_boosting, leftBoostItems[leftIndex], rightDetails[leftIndex]))
      leftIndex++
    }
  }

  /**
   * Hands CleanUtils.clean to libManager.execute instead of calling it directly.
   */
  private fun runCleanTask() {
    val cleanTask = Runnable {
      CleanUtils.clean(this@CourseAnimActivity)
    }
    libManager.execute(cleanTask)
  }

  /**
   * Called from both finish and onDestroy, so a finishing page reaches it twice.
   */
  private fun releaseAds() {
    AnimUtils.release(mBinding.lottieScan)
    mediationManager.releaseAd("page_ad_result")
    mediationManager.removeListener(adListener)
  }

  /**
   * Scene "page_charge" opens DisChargeActivity; every other case opens CompletePageActivity with
   * the type, the coin flag (false by default) and the source extra. Both paths finish this page.
   */
  private fun navigateNext() {
    if (!TextUtils.isEmpty(sceneName) && "page_charge" == sceneName) {
      DisChargeActivity.start(this, true, null)
      finish()
      return
    }
    CompletePageActivity.start(
      this,
      courseAnimType,
      intent.getBooleanExtra("extra_add_coin", false),
      intent.getStringExtra("extra_from")!!
    )
    finish()
  }

  /**
   * Only acts for type 12; for other types both callbacks just run the adapter's own handling.
   */
  private val wifiListener: WifiCallbackAdapter = object : WifiCallbackAdapter() {
    override fun onConnected() {
      super.onConnected()
      if (courseAnimType == 12) {
        wifiConnected = true
        updateConnectAnimation(true)
      }
    }

    // The result is stored before the UI work, so the end listener of the result animation reads
    // the final value.
    override fun onConnectResult(wifiConnected: Boolean) {
      super.onConnectResult(wifiConnected)
      if (courseAnimType == 12) {
        this@CourseAnimActivity.wifiConnected = wifiConnected
        // Posted to the UI thread because it touches the view and shows a toast; a failure shows
        // the toast and then the fail animation.
        this@CourseAnimActivity.runOnUiThread(object : Runnable {
          override fun run() {
            if (!wifiConnected) {
              ToastUtils.show("WiFi连接失败")
            }
            updateConnectAnimation(wifiConnected)
          }
        })
      }
    }
  }

  /**
   * 更新wifi连接动画
   */
  private fun updateConnectAnimation(success: Boolean) {
    // Turns off looping and loads the success or fail file; only the fail file gets an image
    // folder.
    mBinding.lottieScan.run {
      clearAnimation()
      repeatCount = 0
      setAnimation("anim/wifi_connect_" + (if (success) "success" else "fail") + "/data.json")
      if (!success) {
        setImageAssetsFolder("anim/wifi_connect_fail/images")
      }
      playAnimation()
    }
    // Set right after playAnimation, so the coming end event passes on to the wifiConnected check.
    resultShown = true
  }

  /**
   * Records the attempt and impression, then shows the ad under the "complete" scene. When showAd
   * returns false the page moves on at once; otherwise adListener or onResume does it.
   */
  private fun showAd() {
    AdShowTracker.beforeShow("page_ad_result")
    adShown = mediationManager.showAd(this, "page_ad_result", "complete")
    EventTracker.log("page_ad_result", "impression")
    if (!adShown) {
      navigateNext()
    }
  }

  /**
   * Releases the animation and ad right after the finish request, whichever path called it.
   */
  override fun finish() {
    super.finish()
    releaseAds()
  }

  /**
   * The first press tries the ad under "cancel"; only if no ad shows does the normal back run,
   * with finish as the fallback if it throws. While adShown is true, later presses do nothing
   * here, and the ad close or onResume ends the page.
   */
  override fun onBackPressed() {
    backPressed = true
    if (!adShown) {
      AdShowTracker.beforeShow("page_ad_result")
      adShown = mediationManager.showAd(this, "page_ad_result", "cancel")
      EventTracker.log("page_ad_result", "impression")
    }
    if (!adShown) {
      try {
        super.onBackPressed()
      } catch (e: Exception) {
        e.printStackTrace()
        this.finish()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(mBinding.root)
    initAnimation()
  }

  override fun onDestroy() {
    super.onDestroy()
    releaseAds()
  }

  /**
   * Pauses playback while the page is not in front; onResume either leaves the page or plays
   * again.
   */
  public override fun onPause() {
    super.onPause()
    mBinding.lottieScan.pauseAnimation()
  }

  override fun onResume() {
    // A shown result ad means the user is coming back from it, so the page moves on (or, after a
    // back press, leaves) rather than replaying the animation.
    super.onResume()
    if (adShown && !backPressed) {
      navigateNext()
      return
    }
    if (adShown && backPressed) {
      finish()
      return
    }
    mBinding.lottieScan.playAnimation()
  }

  companion object {
    /**
     * Without an Activity context the intent needs FLAG_ACTIVITY_NEW_TASK to start. The defaults
     * mean no coin, no scene timestamp and an empty source.
     */
    fun start(context: Context, courseType: Int, showCoin: Boolean = false, scene: String = "", from: String = "") {
      val intent = Intent(context, CourseAnimActivity::class.java)
      val mActivity = context as? Activity
      if (mActivity == null) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      intent.putExtra("extra_add_coin", showCoin)
      intent.putExtra("course_anim_type", courseType)
      intent.putExtra("scene_name", scene)
      intent.putExtra("extra_from", from)
      context.startActivity(intent)
    }
  }


}
