/*
 * Shows an image in an ImageView from a resource id or a url, optionally with a placeholder while
 * the url loads.
 */
package app.core

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread

class ImageLoader private constructor() {
    private var resId = 0
    private var url: String? = null
    private var placeholderId = 0

    fun load(resId: Int) = apply { this.resId = resId }

    fun loadUrl(url: String?) = apply { this.url = url }

    fun placeholder(resId: Int) = apply { placeholderId = resId }

    fun into(view: ImageView) {
        val src = url
        // Set before any return, so a download still pending for this view's earlier url no longer
        // matches and is dropped.
        view.tag = src
        // A resource id wins over a url, and nothing is downloaded then.
        if (resId != 0) {
            view.setImageResource(resId)
            return
        }
        if (placeholderId != 0) view.setImageResource(placeholderId)
        if (src.isNullOrEmpty()) return
        // Each call starts its own thread and nothing is cached, so the same url is fetched again
        // on every call.
        thread {
            val bitmap = try {
                URL(src).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            // A recycled row that was bound to another url meanwhile keeps its own image.
            if (bitmap != null) view.post { if (view.tag == src) view.setImageBitmap(bitmap) }
        }
    }

    companion object {
        /**
         * Each call gives a new loader with no resource, url or placeholder set.
         */
        fun with(view: View) = ImageLoader()
    }
}
