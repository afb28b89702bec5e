/*
 * Shows a guide screen that finishes with RESULT_OK when the close button is tapped or when the
 * wallpaper manager reports success through the registered callback. The set-wallpaper button
 * passes this activity to the wallpaper manager with MainActivity as target. It then disables
 * LogicService and finishes without setting a result. onCreate must assign binding before
 * setupListeners, because the click listeners read it.
 */
package com.alvaza.chargebao.main

import android.app.Activity
import android.os.Bundle
import app.core.ActivityGuideWallpaperBinding
import app.core.CMLogicFactory
import app.core.CMWallpaperFactory
import app.core.LazyDelegateBase
import app.core.LogicService
import app.core.ResultCallback
import app.core.StatHelper
import app.core.ViewClickAgent
import app.core.WallpaperManager
import com.alvaza.wifi.pal.R

class GuideWallPagerActivity : LazyDelegateBase(R.layout.activity_guide_wallpaper) {

    private lateinit var binding: ActivityGuideWallpaperBinding

    private val wallpaperMgr =
        CMWallpaperFactory.getInstance().createInstance(WallpaperManager::class.java)

    private lateinit var resultCallback: ResultCallback

    private fun setupListeners() {
        StatHelper.log("show")
        // The callback is kept in a field as well as passed to addListener. Only a true result
        // closes the screen, and a false one leaves it open.
        resultCallback = object : ResultCallback {
            override fun onResult(success: Boolean) {
                if (success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
        wallpaperMgr.addListener(this, resultCallback)

        binding.btnSetWallpaper.setOnClickListener {
            ViewClickAgent.trackClick(it)
            StatHelper.log("click")
            wallpaperMgr.setTargetActivity(MainActivity::class.java)
            wallpaperMgr.onWallpaperSet(this@GuideWallPagerActivity)
            StatHelper.logEnd("show")
            // MainActivity.onResume enables this same service again, so it stays disabled only
            // until the main screen next resumes.
            CMLogicFactory.getInstance().createInstance(LogicService::class.java).setEnabled(false)
            finish()
        }

        binding.btnClose.setOnClickListener {
            ViewClickAgent.trackClick(it)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGuideWallpaperBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupListeners()
    }

    /**
     * Leaving the body empty without calling super ignores the back key. The screen can then only
     * close through one of the two buttons or a successful callback.
     */
    override fun onBackPressed() {

    }

}
