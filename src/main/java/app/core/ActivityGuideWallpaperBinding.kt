/*
 * View binding for the wallpaper guide screen: finds its two text buttons once, in the
 * constructor, where the !! fails on a missing id; inflate uses no parent.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.alvaza.wifi.pal.R

class ActivityGuideWallpaperBinding private constructor(val root: View) {
    val btnSetWallpaper: TextView = root.findViewById<TextView>(R.id.btn_set_wallpaper)!!
    val btnClose: TextView = root.findViewById<TextView>(R.id.btn_close)!!

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityGuideWallpaperBinding =
            ActivityGuideWallpaperBinding(inflater.inflate(R.layout.activity_guide_wallpaper, null, false))

        fun bind(view: View): ActivityGuideWallpaperBinding = ActivityGuideWallpaperBinding(view)
    }
}
