/*
 * Settings screen: a toolbar that closes the activity, two rows that open agreement pages in
 * WebViewActivity, and a version line read from the package info. Agreement URLs come from
 * UrlManager's url bean when it has them, otherwise from bundled asset pages.
 */
package com.alvaza.chargebao.main.setting

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.MyFactory
import app.core.UrlManager
import cm.wifi.view.MyToolbar
import com.alvaza.chargebao.main.webview.WebViewActivity
import com.alvaza.wifi.pal.R

// 设置: user agreement, privacy policy, version.
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<MyToolbar>(R.id.my_toolbar)!!.apply {
            setTitle(getString(R.string.setting_title))
            setOnClickCloseListener { finish() }
        }
        // Read once at creation, so the rows keep these URLs until the screen is opened again.
        val urlBean = MyFactory.getInstance().createInstance(UrlManager::class.java).getUrlBean()
        findViewById<TextView>(R.id.tv_setting_user_agreement)!!.setOnClickListener {
            WebViewActivity.start(this, urlBean?.yhxy ?: "file:///android_asset/use.html", getString(R.string.setting_user_agreement))
        }
        findViewById<TextView>(R.id.tv_setting_privacy)!!.setOnClickListener {
            WebViewActivity.start(this, urlBean?.ysxy ?: "file:///android_asset/privacy.html", getString(R.string.setting_privacy))
        }
        // A null versionName shows no version text.
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        findViewById<TextView>(R.id.tv_setting_version)!!.text = getString(R.string.setting_version, version)
    }
}
