/*
 * Vertical list of boost rows under a white title and an optional Wi-Fi name line. addItem appends
 * one row per BoostItem: an icon, a name and description column, then a SpotTextView in a 48dp
 * trailing slot. Rows are kept in the order added. finishItem(index) swaps that trailing slot for
 * a done label, and the finished set stops a row from being swapped twice. Indices count only
 * addItem calls, not the two header views.
 */
package cm.wifi.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.BoostItem
import com.alvaza.wifi.pal.R

class NetworkBoostLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val wifiNameView = TextView(context)
    private val rows = ArrayList<LinearLayout>()
    /**
     * Holds the indices already finished. HashSet.add returning false marks a repeat call.
     */
    private val finished = HashSet<Int>()

    var title: String?
        get() = titleView.text?.toString()
        set(value) {
            titleView.text = value
        }

    var wifiName: String?
        get() = wifiNameView.text?.toString()
        set(value) {
            wifiNameView.text = value
            // A null or empty name hides the line so it takes no space.
            wifiNameView.visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
        }

    init {
        orientation = VERTICAL
        val pad = dp(16)
        setPadding(pad, pad, pad, pad)
        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        addView(titleView)
        wifiNameView.setTextColor(Color.WHITE)
        wifiNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        wifiNameView.visibility = GONE
        addView(wifiNameView)
    }

    fun addItem(item: BoostItem) {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, dp(12), 0, 0)

        val icon = ImageView(context)
        icon.setImageResource(item.icon)
        row.addView(icon, LayoutParams(dp(24), dp(24)))

        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.setPadding(dp(12), 0, dp(12), 0)
        val name = TextView(context)
        name.text = item.name
        name.setTextColor(Color.WHITE)
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        texts.addView(name)
        val desc = TextView(context)
        desc.text = item.desc
        desc.setTextColor(Color.parseColor("#CCFFFFFF"))
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        texts.addView(desc)
        // Width 0 with weight 1 lets the text column fill the space left between the 24dp icon and
        // the 48dp trailing slot.
        row.addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        val dots = SpotTextView(context, null)
        dots.setTextColor(Color.WHITE)
        row.addView(dots, LayoutParams(dp(48), LayoutParams.WRAP_CONTENT))

        // rows[i] is the row from the i-th addItem call. Among this layout's own children, that
        // row sits two places later, after the title and Wi-Fi name.
        rows.add(row)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    // Removing the dots stops their timer; repeated calls do nothing.
    fun finishItem(index: Int) {
        if (index !in rows.indices || !finished.add(index)) {
            return
        }
        val row = rows[index]
        // The dots view is the row's last child, as addItem adds it, so removing the last view
        // drops it.
        row.removeViewAt(row.childCount - 1)
        val done = TextView(context)
        done.setText(R.string.boost_item_done)
        done.setTextColor(Color.WHITE)
        row.addView(done, LayoutParams(dp(48), LayoutParams.WRAP_CONTENT))
    }

    /**
     * Rounds to the nearest pixel. 16dp at density 2.625 is 42.0 + 0.5, which gives 42; 12dp at
     * 1.5 gives 18.5, which truncates to 18.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
