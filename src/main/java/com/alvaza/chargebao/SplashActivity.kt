/*
 * Launch screen that shows an agreement alert on first run, preloads ads and then routes the user
 * onward. On create it preloads the splash placement, then either opens AgreementGuideAlert for a
 * result or starts the splash directly. A RESULT_OK from that alert stores the agreement flag and
 * starts the splash; any other result closes the screen. Permission grants and denials both lead
 * to showSplash through proceed. In onPermissionReady, an intent that LogicModel dispatches
 * refreshes UrlManager and finishes; otherwise MainActivity opens, and sometimes
 * CourseAnimActivity for a scene.
 */
package com.alvaza.chargebao

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import app.core.AdManager
import app.core.BaseActivity
import app.core.LogicFactory
import app.core.LogicModel
import app.core.MediationFactory
import app.core.MyFactory
import app.core.PermissionUtils
import app.core.codeForScene
import app.core.SpUtils
import app.core.UrlManager
import com.alvaza.chargebao.main.MainActivity
import com.alvaza.chargebao.main.alert.AgreementGuideAlert
import com.alvaza.chargebao.main.anim.CourseAnimActivity
import com.alvaza.wifi.pal.R

class SplashActivity : BaseActivity() {
    /**
     * Preference key set to true once the agreement alert returns RESULT_OK, so later launches
     * skip the alert.
     */
    private val agreementGuideKey = "agreement_guide_key"
    private val agreementRequestCode: Int = 100
    /**
     * Created lazily on the first getCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun getPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun getAdPlace(): String {
        return "splash_ad"
    }

    override fun getTimeout(): Long {
        // Five seconds, in milliseconds.
        return 5000L
    }

    override fun preloadAds() {
        // Three placements, each preloaded under the "splash" scene.
        val mediation = MediationFactory.getInstance().createInstance(AdManager::class.java)
        mediation.preloadAd("page_ad_senior_signin", "splash")

        mediation.preloadAd("page_ad_reward_video", "splash")

        mediation.preloadAd("page_ad_charge_receive", "splash")
    }

    override fun onPermissionReady() {
        val logicModel = LogicFactory.getInstance().createInstance(LogicModel::class.java)
        // When LogicModel handles the launch intent, MainActivity is not opened; only the URL
        // refresh runs before finishing.
        val dispatched = logicModel.dispatchIntent(intent)
        if (dispatched) {
            MyFactory.getInstance()
                .createInstance(UrlManager::class.java)
                .refresh()
            finish()
            return
        }

        // MainActivity starts first, so CourseAnimActivity, when launched, opens after it.
        Intent(this, MainActivity::class.java).apply {
            startActivity(this)
        }

        // A missing intent or extra becomes "", which skips the animation branch.
        val scene = intent?.getStringExtra("intent_extra_scene") ?: ""
        if (!TextUtils.isEmpty(scene)) {
            val denied = PermissionUtils.getDeniedPermissions(
                this,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Runs only when both phone and storage permissions are held; location is not checked
            // here.
            if (denied.isEmpty()) {
                CourseAnimActivity.start(
                    this,
                    codeForScene(scene),
                    scene = scene
                )
            }
        }

        // Both the plain and the scene path close the splash after starting their activities.
        finish()
    }

    override fun onPermissionDenied(deniedPermission: List<String>) {
        // A denial still shows the splash, so missing permissions do not block startup.
        proceed()
    }

    override fun onPermissionGranted(grantedPermission: List<String>) {
        proceed()
    }

    override fun getAdContainer(): FrameLayout {
        return getCachedView(R.id.fl_ad) as FrameLayout
    }

    override fun proceed() {
        showSplash()
    }

    override fun getRationale(): String {
        return "应用缺少必要的权限！\n *电话 \n *存储空间 \n请在设置里点击\"权限\"，打开所需要的权限。"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes get only the super handling.
        if (requestCode == agreementRequestCode) {
            if (resultCode == RESULT_OK) {
                SpUtils.putBoolean(agreementGuideKey, true)
                startSplash()
            } else {
                // Any non-OK result closes the screen without storing the flag, so the alert
                // appears again on the next launch.
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val adManager =
            MediationFactory.getInstance().createInstance(AdManager::class.java)
        // Runs before the agreement check, so the splash ad is preloaded even while the alert is
        // showing.
        adManager.preloadAd(getAdPlace(), getAdScene())
        val hasClickedAgreement = SpUtils.getBoolean(agreementGuideKey, false)
        if (!hasClickedAgreement) {
            // If starting the alert throws, the exception is swallowed and neither startSplash nor
            // finish runs.
            try {
                startActivityForResult(
                    Intent(this, AgreementGuideAlert::class.java),
                    agreementRequestCode
                )
            } catch (e: Exception) {
            }
        } else {
            startSplash()
        }
    }

    // Caches looked-up views by id, including misses
    private fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry for a miss falls through the elvis, so findViewById runs again on every
        // later lookup of that id.
        return viewCache!![resId] ?: findViewById<View>(resId).also {
            viewCache!![resId] = it
        }
    }
}
