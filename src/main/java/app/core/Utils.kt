/*
 * Holds stateless helper objects for permissions, network type, screen metrics, keyboard, spans
 * and logging; most are exposed to Java through @JvmStatic. Several fall back to
 * MyFactory.getApplication() when given no context, and then read the application's resources.
 * isMainProcess compares the current process name with the package name.
 */
package app.core

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Process
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtils {
    /**
     * Returns the permissions not granted, in the order given; the result is empty when all are
     * granted or none are passed.
     */
    @JvmStatic
    fun getDeniedPermissions(context: Context, vararg permissions: String): List<String> =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun checkLocationPermission(context: Context): Boolean =
        getDeniedPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION).isEmpty()

    @JvmStatic
    fun hasLocationPermission(): Boolean = checkLocationPermission(MyFactory.getApplication())
}

object PermissionHelper {
    @JvmStatic
    fun hasPermission(fragment: Fragment): Boolean {
        // A fragment with no context counts as lacking the permission.
        val context = fragment.context ?: return false
        return PermissionUtils.checkLocationPermission(context)
    }
}

object NetworkTypeUtils {
    /**
     * These codes are this object's own 0 to 4, not ConnectivityManager constants.
     */
    private const val TYPE_NONE = 0
    private const val TYPE_WIFI = 1
    private const val TYPE_2G = 2
    private const val TYPE_3G = 3
    private const val TYPE_4G = 4

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkType(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return TYPE_NONE
        // A lookup that throws counts as no network.
        val info = try {
            cm.activeNetworkInfo
        } catch (e: Exception) {
            null
        }
        if (info == null || !info.isConnected) return TYPE_NONE
        // Listed mobile subtypes map to 2G or 3G, and any other mobile subtype, unknown included,
        // maps to 4G. For example, HSPAP gives 3. Transports other than wifi and mobile give 0.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> TYPE_2G
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> TYPE_3G
                else -> TYPE_4G
            }
            else -> TYPE_NONE
        }
    }

    @JvmStatic
    fun getType(context: Context): Int = getNetworkType(context)
}

object DensityUtil {
    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Float =
        dp * (context ?: MyFactory.getApplication()).resources.displayMetrics.density
}

object DisplayUtil {
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

object DimenUtils {
    /**
     * Rounds by adding 0.5 and truncating: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
     */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * MyFactory.getApplication().resources.displayMetrics.density + 0.5f).toInt()

    /**
     * 100 px at density 2.75 gives 36.36 + 0.5, truncated to 36.
     */
    @JvmStatic
    fun pxToDp(px: Int): Int = (px / MyFactory.getApplication().resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context?): Int =
        (context ?: MyFactory.getApplication()).resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int =
        (context ?: MyFactory.getApplication()).resources.displayMetrics.heightPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = (context ?: MyFactory.getApplication()).resources
        // Looks up the framework's dimension by name; returns 0 when it does not exist.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

object KeyboardUtils {
    @JvmStatic
    fun showKeyboard(view: View) {
        // Focusing the view first gives the keyboard a target.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = TextUtils.isEmpty(text)
}

object TimeUtils {
    /**
     * Wall-clock epoch milliseconds, which can jump when the clock is changed.
     */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}

object LogUtil {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object LogUtils {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun print(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

fun isMainProcess(context: Context): Boolean {
    // A missing service, a missing process list or no entry for this pid all count as the main
    // process.
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
    val pid = Process.myPid()
    val name = am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: return true
    // Android names the default process after the package.
    return name == context.packageName
}

object SpannableUtils {
    @JvmStatic
    fun setForegroundColor(span: SpannableString, spanText: String, color: Int) {
        val start = span.indexOf(spanText)
        // Only the first occurrence is styled; empty or absent text leaves the span as it is. For
        // "Get 100 coins" and "100" the span covers 4 to 7.
        if (spanText.isEmpty() || start < 0) return
        span.setSpan(ForegroundColorSpan(color), start, start + spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    @JvmStatic
    fun highlight(span: SpannableString, spanText: String, color: Int) = setForegroundColor(span, spanText, color)

    @JvmStatic
    fun setRelativeSize(span: SpannableString, spanText: String, proportion: Int) {
        val start = span.indexOf(spanText)
        if (spanText.isEmpty() || start < 0) return
        // An AbsoluteSizeSpan with dip set, so proportion is a text size in dp: 20 draws the text
        // at 20 dp.
        span.setSpan(AbsoluteSizeSpan(proportion, true), start, start + spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    @JvmStatic
    fun setClickSpan(span: SpannableString, color: Int, spanText: String, onClick: () -> Unit) {
        val start = span.indexOf(spanText)
        if (spanText.isEmpty() || start < 0) return
        // Clicks reach this span only when the TextView has a link movement method set.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                // Draws the span text in the given colour without the default link underline.
                ds.isUnderlineText = false
            }
        }, start, start + spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

object AnimatorUtil {
    @JvmStatic
    fun cancel(animator: Animator?) {
        animator?.cancel()
    }
}

object CommonUtil {
    /**
     * Type 2 gives the big bubble scene; any other value gives the small one.
     */
    @JvmStatic
    fun getBubbleShowScene(type: Int): String = if (type == 2) "big_bubble" else "small_bubble"
}

object FragmentUtils {
    @JvmStatic
    fun <T : Fragment> createFragment(context: Context, tag: String, cls: Class<T>): T {
        // Needs an accessible no-argument constructor; reflection exceptions propagate to the
        // caller.
        return cls.getDeclaredConstructor().newInstance()
    }
}
