/*
 * Runs a network speed test screen and shows its progress on labels, loading animations and a
 * gauge pointer. The activity binds one speed tester to a callback object. Each phase callback
 * (delay, download, upload, stop) switches which animations and labels are visible, and each speed
 * update or completion sends a value to the pointer animator. When upload completes, a result ad
 * is tried. If showAd returns false the result page opens at once; otherwise the ad-closed
 * listener opens it. The main button restarts a finished test or stops a running one.
 */
package cm.wifi.main

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import app.core.AdCallbackAdapter
import app.core.AdConfig
import app.core.AdManager
import app.core.BaseActivity
import app.core.CMWifiFactory
import app.core.ClickLogger
import app.core.IpUtils
import app.core.MediationFactory
import app.core.Notifier.ResultPageCallback
import app.core.ResultPage
import app.core.ResultPageRouter
import app.core.SpeedFormatter
import app.core.SpeedTestCallback
import app.core.SpeedTester
import app.core.ViewClickAgent
import app.core.WifiHelper
import app.core.WifiSpeedBinding
import app.core.setInvisible
import app.core.setVisible
import com.alvaza.wifi.pal.R
import com.airbnb.lottie.LottieAnimationView

class WifiTestSpeedActivity : BaseActivity() {

    /**
     * 上次位置
     */
    private var lastAngle = 0

    /**
     * Holds the animator now driving the pointer, so that the next speed update can cancel it
     * before starting its own.
     */
    private var pointerAnimator: ValueAnimator? = null

    /**
     *  根据网速计算指针角度
     */
    private fun toAngle(speed: Double): Int {
        // The speed is truncated to an Int before mapping, so any fraction is dropped.
        return WifiHelper.toAngle(
            speed.toInt()
        )
    }

    /**
     * Inflation is deferred until mBinding is first read, which happens in initViews or in a
     * callback rather than during construction.
     */
    private val binding: Lazy<WifiSpeedBinding> = lazy {
        WifiSpeedBinding.inflate(layoutInflater)
    }

    private val mBinding get() = binding.value

    /**
     * Created once per activity instance; every start, stop and isFinished check in this class
     * uses this same tester.
     */
    private val speedTester: SpeedTester =
        CMWifiFactory.getInstance().createInstance(SpeedTester::class.java)


    /**
     * The button text changes before the tester runs, and bind comes before start so the callback
     * receives events from the first phase onward.
     */
    private fun startTest() {
        mBinding.tvTestSpeed.text = getString(R.string.stop_test_speed)
        speedTester.bind(this, speedCallback)
        speedTester.start()
    }


    private fun animatePointer(speed: Double) {
        // The speed is divided by 1024 before it is mapped; for example 2048.0 becomes 2.0, is
        // truncated to 2, and is then passed to WifiHelper.toAngle.
        val angle = toAngle(speed / 1024)
        val animator = ValueAnimator.ofFloat(
            lastAngle.toFloat(),
            angle.toFloat(),
        )
        // Every move takes one second, whatever the angular distance.
        animator.duration = 1000
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // The custom view and the image are given the same interpolated value, so the arc and
            // the needle stay in step.
            mBinding.pointerView.setAngle(value)
            mBinding.ivPointer.rotation = value
        }
        // One animator moves the pointer at a time.
        pointerAnimator?.cancel()
        pointerAnimator = animator
        animator.start()
        // The stored angle is the target, not the on-screen value, so the next animation starts
        // from here even if this one was cancelled midway.
        lastAngle = angle
    }


    /**
     * The large tvSpeed/tvUnit readout is shared by the download and upload phases, so each phase
     * overwrites whatever the other showed.
     */
    private val speedCallback = object : SpeedTestCallback {
        override fun start() {
            super.start()
            mBinding.tvTestSpeed.text = getString(R.string.stop_test_speed)
        }

        @SuppressLint("SetTextI18n")
        override fun onDelayFinish(delay: Double) {
            // Replaces the waiting animation with the measured delay.
            mBinding.lottieDelay.setInvisible()
            mBinding.tvNetDelay.setVisible()
            mBinding.tvNetDelay.text = IpUtils.format(delay) + "ms"
            mBinding.tvTip.text = getString(R.string.test_download_speeding)
        }

        // Hides the large readout so that figures from an earlier run do not linger while the
        // delay is measured.
        override fun onDelayStart() {
            mBinding.lottieDelay.setVisible()
            mBinding.lottieDelay.playAnimation()
            mBinding.tvNetDelay.setInvisible()
            mBinding.tvTip.text = getString(R.string.test_net_delay_ing)
            mBinding.tvSpeed.setInvisible()
            mBinding.tvUnit.setInvisible()
        }

        // Only the upload-specific views are reset here; the download label keeps its final value.
        override fun onUploadStart() {
            mBinding.lottieUpload.setVisible()
            mBinding.lottieUpload.playAnimation()
            mBinding.tvUploadSpeed.setInvisible()
            mBinding.tvSpeed.setInvisible()
            mBinding.tvUnit.setInvisible()
            mBinding.tvTip.setVisible()
            mBinding.tvTip.text = getString(R.string.test_upload_speeding)
        }

        override fun onDownloadStart() {
            mBinding.tvDownloadSpeed.setInvisible()
            mBinding.lottieDownload.setVisible()
            mBinding.lottieDownload.playAnimation()
            mBinding.tvTip.setVisible()
            mBinding.tvTip.text = getString(R.string.test_download_speeding)
        }

        @SuppressLint("SetTextI18n")
        override fun onDownloadProgress(speed: Double) {
            mBinding.lottieDownload.setInvisible()
            mBinding.tvDownloadSpeed.setVisible()
            mBinding.tvTip.setVisible()
            mBinding.tvSpeed.setVisible()
            mBinding.tvUnit.setVisible()
            // The code reads result[0] as the number and result[1] as the unit, so split must
            // return at least two entries; both the phase label and the large readout are built
            // from them.
            val result = SpeedFormatter.split(speed.toLong())
            mBinding.tvDownloadSpeed.text = result[0] + result[1] + "/s"
            mBinding.tvTip.text = getString(R.string.test_download_speeding)
            mBinding.tvSpeed.text = result[0]
            mBinding.tvUnit.text = result[1] + "/s"
            animatePointer(speed)
        }

        @SuppressLint("SetTextI18n")
        override fun onUploadProgress(speed: Double) {
            super.onUploadProgress(speed)
            mBinding.lottieUpload.setInvisible()
            mBinding.tvUploadSpeed.setVisible()
            mBinding.tvTip.setVisible()
            mBinding.tvSpeed.setVisible()
            mBinding.tvUnit.setVisible()
            val result = SpeedFormatter.split(speed.toLong())
            mBinding.tvUploadSpeed.text = result[0] + result[1] + "/s"
            mBinding.tvSpeed.text = result[0]
            mBinding.tvUnit.text = result[1] + "/s"
            mBinding.tvTip.text = getString(R.string.test_upload_speeding)
            animatePointer(speed)
        }

        @SuppressLint("SetTextI18n")
        override fun onDownloadComplete(speed: Double) {
            super.onDownloadComplete(speed)
            mBinding.lottieDownload.setInvisible()
            mBinding.tvDownloadSpeed.setVisible()
            mBinding.tvSpeed.setVisible()
            mBinding.tvUnit.setVisible()
            val result = SpeedFormatter.split(speed.toLong())
            mBinding.tvDownloadSpeed.text = result[0] + result[1] + "/s"
            mBinding.tvSpeed.text = result[0]
            mBinding.tvUnit.text = result[1] + "/s"
            // The pointer drops to zero when the phase ends, while the labels keep the final
            // speed.
            animatePointer(0.0)

        }

        @SuppressLint("SetTextI18n")
        override fun onUploadComplete(speed: Double) {
            super.onUploadComplete(speed)
            mBinding.lottieUpload.setInvisible()
            mBinding.tvUploadSpeed.setVisible()
            mBinding.tvSpeed.setVisible()
            mBinding.tvUnit.setVisible()
            val result = SpeedFormatter.split(speed.toLong())
            mBinding.tvUploadSpeed.text = result[0] + result[1] + "/s"
            mBinding.tvSpeed.text = result[0]
            mBinding.tvUnit.text = result[1] + "/s"
            animatePointer(0.0)
            mBinding.tvTip.text = getString(R.string.test_speed_finish)
            // 显示结果页
            val adManager = MediationFactory.getInstance().createInstance(AdManager::class.java)
            // This key matches both the requestAd call in initViews and the check in adListener,
            // so the result page opens either here or when this ad closes.
            val isShow = adManager.showAd(this@WifiTestSpeedActivity, "page_ad_result", "complete")
            if (!isShow) {
                openResultPage()
            }
        }

        // Returns the screen to its idle state: animations are hidden, labels show their initial
        // strings, the pointer goes to zero and the button offers a new test.
        override fun stop() {
            super.stop()
            mBinding.lottieDelay.setInvisible()
            mBinding.lottieDownload.setInvisible()
            mBinding.lottieUpload.setInvisible()
            mBinding.tvUploadSpeed.setVisible()
            mBinding.tvDownloadSpeed.setVisible()
            mBinding.tvNetDelay.setVisible()
            animatePointer(0.0)
            mBinding.tvTestSpeed.text = getString(R.string.test_speed_again)
            mBinding.tvTip.text = ""
            mBinding.tvUploadSpeed.text = getString(R.string.init_net_speed)
            mBinding.tvDownloadSpeed.text = getString(R.string.init_net_speed)
            mBinding.tvNetDelay.text = getString(R.string.init_net_delay)
        }
    }

    /**
     * Every path that ends this screen, including the close button and openResultPage, runs this
     * override and so stops the tester.
     */
    override fun finish() {
        super.finish()
        speedTester.stop()
    }

    private fun openResultPage() {
        // The callback opens the result page with this activity, the value 13 and the source tag
        // once the router reports it is ready.
        val router = CMWifiFactory.getInstance().createInstance(ResultPageRouter::class.java)
        router.setCallback(object : ResultPageCallback<ResultPage> {
            override fun onReady(resultPage: ResultPage) {
                resultPage.open(
                    this@WifiTestSpeedActivity, 13, getSourceTag()
                )
            }
        })
        // The activity finishes right after the callback is registered, without waiting for
        // onReady.
        finish()
    }

    private val adListener = object : AdCallbackAdapter() {
        override fun onAdClosed(config: AdConfig, ad: Any?) {
            super.onAdClosed(config, ad)
            // Closing any other ad leaves the screen as it is.
            if (config.getAdKey() == "page_ad_result") {
                openResultPage()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setContentView(mBinding.root)
        mBinding.tvTestSpeed.setOnClickListener { view ->
            ViewClickAgent.trackClick(view)
            // 已测完则重新测速，否则停止当前测速
            if (speedTester.isFinished()) {
                ClickLogger.log("again")
                startTest()
            } else {
                ClickLogger.log("stop")
                speedTester.stop()
            }
        }
        // Shows a placeholder delay in the range [0, 10) ms; onDelayFinish overwrites it with the
        // measured value.
        mBinding.tvNetDelay.text = IpUtils.format(Math.random() * 10) + "ms"

        mBinding.closeButton.setOnClickCloseListener { view ->
            ViewClickAgent.trackClick(view)
            finish()
        }
        // Registers adListener, passing this activity as the second argument to addListener.
        MediationFactory.getInstance()
            .createInstance(AdManager::class.java)
            .addListener(adListener, this)
        // Requests the result ad when the screen is created, so it may already be loaded by the
        // time upload completes.
        MediationFactory.getInstance().createInstance(AdManager::class.java)
            .requestAd("page_ad_result", "animation_create")
        // The test starts automatically as soon as the screen opens.
        startTest()
    }

}
