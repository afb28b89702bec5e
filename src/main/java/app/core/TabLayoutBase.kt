/*
 * Provides an abstract horizontal row of equal-weight tabs, where child i is the view of tab type
 * tabs[i] and subclasses build and restyle the views. insertTab keeps that pairing and the
 * selection in step. A click selects the tab at its current child index and tells the listener the
 * type and index; it does not turn a pager. bindViewPager makes pager page changes select the tab
 * of the same index.
 */
package app.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2

// A row of tabs; each has a type and a position (= its page).
abstract class TabLayoutBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnTabClickListener {
        fun onTabClick(tab: Int, position: Int)
    }

    private var onTabClickListener: OnTabClickListener? = null
    /**
     * This list must stay parallel to the children; a view added any other way breaks the tabs[i]
     * lookups.
     */
    protected val tabs: MutableList<Int> = mutableListOf()
    /**
     * -1 means no tab is selected.
     */
    private var selectedPosition = -1

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        onTabClickListener = listener
    }

    protected abstract fun createTabView(tab: Int): View

    protected abstract fun updateTabView(view: View, tab: Int, selected: Boolean)

    protected fun insertTab(position: Int, tab: Int) {
        // Out-of-range positions are clamped: position 10 with three tabs appends at 3, and -1
        // inserts at 0.
        val index = position.coerceIn(0, tabs.size)
        tabs.add(index, tab)
        val view = createTabView(tab)
        view.setOnClickListener {
            // The index is looked up at click time because later inserts shift the children.
            val p = indexOfChild(it)
            selectTab(p)
            onTabClickListener?.onTabClick(tabs[p], p)
        }
        addView(view, index, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        // Keeps the same tab selected: with tab 2 selected, inserting at 1 moves the selection to
        // 3. A selection of -1 stays -1.
        if (selectedPosition >= index) selectedPosition++
        selectTab(selectedPosition)
    }

    /**
     * The position is not range-checked; any value matching no child leaves every tab drawn
     * unselected.
     */
    fun selectTab(position: Int) {
        selectedPosition = position
        for (i in 0 until childCount) {
            updateTabView(getChildAt(i), tabs[i], i == position)
        }
    }

    fun bindViewPager(viewPager: ViewPager2) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        // Syncs once with the current page instead of waiting for the next page change.
        selectTab(viewPager.currentItem)
    }
}
