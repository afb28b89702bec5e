/*
 * Builds its whole view in code: a horizontally centred TextView with 24dp padding that shows the
 * news_empty string in the complete_text colour. newInstance stores the channel and tag under
 * their argument keys.
 */
package cm.scene2.ui.simple

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alvaza.wifi.pal.R

// Stand-in for the news feed (a service not rebuilt): an empty feed.
class BaiduNewsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextView(inflater.context)
        view.gravity = Gravity.CENTER_HORIZONTAL
        // Converts 24dp to pixels. At density 3.0 this is 72px; toInt truncates any fraction.
        val pad = (24 * resources.displayMetrics.density).toInt()
        view.setPadding(pad, pad, pad, pad)
        view.setTextColor(ContextCompat.getColor(inflater.context, R.color.complete_text))
        view.setText(R.string.news_empty)
        return view
    }

    companion object {
        private const val ARG_CHANNEL = "channel"
        private const val ARG_TAG = "tag"

        fun newInstance(channel: String?, tag: String?): BaiduNewsFragment {
            val fragment = BaiduNewsFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_CHANNEL, channel)
                putString(ARG_TAG, tag)
            }
            return fragment
        }
    }
}
