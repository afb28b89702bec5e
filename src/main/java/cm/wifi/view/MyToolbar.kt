package cm.wifi.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvaza.wifi.pal.R

// Title bar: back arrow (shown once it has a click) and centred title.
class MyToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val leftView = ImageView(context)
    private val titleView = TextView(context)

    var title: String?
        get() = titleView.text?.toString()
        set(value) {
            titleView.text = value
        }

    init {
        val size = (48 * resources.displayMetrics.density).toInt()
        // 12dp padding inside the 48dp square leaves a 24dp image area. At density 2.0 that is a
        // 96px square with 24px on each side.
        val pad = (12 * resources.displayMetrics.density).toInt()
        leftView.setPadding(pad, pad, pad, pad)
        leftView.setImageResource(R.drawable.ic_back)
        leftView.visibility = GONE
        addView(leftView, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.setTextColor(ContextCompat.getColor(context, R.color.white))
        titleView.maxLines = 1
        titleView.gravity = Gravity.CENTER
        // The title is centred in the FrameLayout itself, not placed beside the icon, so it stays
        // centred whether or not the icon shows.
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitleSize(size: Float) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setTitleColor(colorRes: Int) {
        // Takes a colour resource id, not a colour value. ContextCompat.getColor throws when the
        // id is not a colour resource.
        titleView.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setLeftIcon(drawable: Drawable?) {
        leftView.setImageDrawable(drawable)
    }

    fun setOnClickCloseListener(listener: OnClickListener?) {
        leftView.visibility = if (listener == null) GONE else VISIBLE
        leftView.setOnClickListener(listener)
    }
}
