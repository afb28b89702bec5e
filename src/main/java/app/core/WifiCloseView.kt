package app.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * The close button at the top of the Wi-Fi info card.
 */
class WifiCloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun setOnClickCloseListener(listener: View.OnClickListener) {
        setOnClickListener(listener)
    }
}
