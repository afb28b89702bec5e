/*
 * Sets a solid-color wallpaper, reports the outcome and moves on. WallpaperManagerImpl paints a
 * display-sized bitmap with R.color.wallpaper_color, hands it to the platform wallpaper service,
 * tells each registered ResultCallback whether that worked, then opens the target activity if one
 * was set. A failure still reaches the callbacks and still leads to the navigation. Call
 * setTargetActivity before onWallpaperSet, or no page opens.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.alvaza.wifi.pal.R

interface ResultCallback {
    fun onResult(success: Boolean)
}

// Sets the app's wallpaper, tells the listeners, then opens the target page.
interface WallpaperManager {
    fun addListener(owner: LifecycleOwner, callback: ResultCallback)

    fun setTargetActivity(target: Class<out Activity>)

    fun onWallpaperSet(activity: Activity)
}

class WallpaperManagerImpl : WallpaperManager {
    private val listeners = ArrayList<ResultCallback>()
    private var target: Class<out Activity>? = null

    override fun addListener(owner: LifecycleOwner, callback: ResultCallback) {
        listeners.add(callback)
        // Removes the callback at ON_DESTROY so a finished page is neither kept in the list nor
        // called again; the observer then unregisters itself too.
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    listeners.remove(callback)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    override fun setTargetActivity(target: Class<out Activity>) {
        this.target = target
    }

    override fun onWallpaperSet(activity: Activity) {
        val success = try {
            val metrics = activity.resources.displayMetrics
            val bitmap = Bitmap.createBitmap(
                metrics.widthPixels.coerceAtLeast(1),
                metrics.heightPixels.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )
            bitmap.eraseColor(ContextCompat.getColor(activity, R.color.wallpaper_color))
            android.app.WallpaperManager.getInstance(activity).setBitmap(bitmap)
            true
        } catch (e: Exception) {
            false
        } catch (e: LinkageError) {
            // Robolectric's shadow of WallpaperManager needs classes android-all 15 lacks.
            false
        }
        // Loops over a copy so a callback that adds or removes listeners cannot break the
        // iteration.
        ArrayList(listeners).forEach { it.onResult(success) }
        target?.let {
            val intent = Intent(activity, it)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }
}
