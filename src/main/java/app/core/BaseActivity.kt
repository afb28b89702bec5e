/*
 * Base activity that sets an optional layout, calls initView and then initViews, and runs a
 * permission step for splash screens. startSplash preloads ads and asks only for the permissions
 * not yet granted. If none is missing, onPermissionGranted gets the full list at once; otherwise
 * the answer arrives in onRequestPermissionsResult. showSplash runs onPermissionReady once, on the
 * next main-loop turn.
 */
package app.core

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

open class BaseActivity(private val layoutId: Int = 0) : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by the first showSplash call, so later calls return at once.
     */
    private var splashDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layoutId of 0 leaves setting the content to the subclass, for example in initView.
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        initView()
        initViews()
    }

    open fun initView() {}

    open fun initViews() {}

    open fun getPermissions(): Array<String> = emptyArray()

    open fun getRationale(): String = ""

    open fun getAdPlace(): String = ""

    open fun getAdScene(): String = "splash"

    open fun getTimeout(): Long = 3000L

    open fun getAdContainer(): ViewGroup? = null

    open fun preloadAds() {}

    open fun onPermissionGranted(grantedPermission: List<String>) {}

    open fun onPermissionDenied(deniedPermission: List<String>) {}

    open fun proceed() {}

    open fun onPermissionReady() {}

    fun startSplash() {
        preloadAds()
        val permissions = getPermissions()
        val denied = PermissionUtils.getDeniedPermissions(this, *permissions)
        if (denied.isEmpty()) {
            onPermissionGranted(permissions.toList())
        } else {
            ActivityCompat.requestPermissions(this, denied.toTypedArray(), REQUEST_PERMISSIONS)
        }
    }

    fun showSplash() {
        if (splashDone) return
        splashDone = true
        handler.post {
            // The activity may finish before the posted block runs; onPermissionReady is then
            // skipped.
            if (!isFinishing) {
                onPermissionReady()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_PERMISSIONS) return
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // A missing grant result counts as denied: with 2 permissions but only 1 grant result, the
        // second permission is denied.
        permissions.forEachIndexed { i, p ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(p) else denied.add(p)
        }
        if (denied.isEmpty()) {
            onPermissionGranted(granted)
        } else {
            val rationale = getRationale()
            if (rationale.isNotEmpty()) {
                ToastUtils.show(this, rationale)
            }
            onPermissionDenied(denied)
        }
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 1001
    }
}
