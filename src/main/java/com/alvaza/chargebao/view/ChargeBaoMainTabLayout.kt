/*
 * Main tab bar built on TabLayoutBase. Each tab is a label index into labels. The bar starts with
 * three tabs at positions 0 to 2, and addTab inserts one more. createTabView builds a centered
 * TextView for a tab, and updateTabView recolors it by selection.
 */
package com.alvaza.chargebao.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.ConfigManager
import app.core.MyFactory
import app.core.TabLayoutBase
import com.alvaza.wifi.pal.R

// 福利, WiFi, 我的; addTab(2) adds 刮刮卡 when the config has it, any other addTab 大转盘.
class ChargeBaoMainTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TabLayoutBase(context, attrs) {

    /**
     * Indexed by tab value: 0 welfare, 1 WiFi, 2 scraping card, 3 lucky wheel, 4 mine.
     */
    private val labels = intArrayOf(
        R.string.main_tab_welfare, R.string.main_tab_wifi, R.string.main_tab_scraping_card,
        R.string.main_tab_lucky_wheel, R.string.main_tab_mine
    )

    init {
        insertTab(0, 0)
        insertTab(1, 1)
        insertTab(2, 4)
    }

    fun addTab(position: Int) {
        // The checks short-circuit, so the config is read only for position 2 when 2 is not yet in
        // tabs. A second addTab(2) finds 2 and inserts tab 3 instead.
        val card = position == 2 && !tabs.contains(2) &&
            MyFactory.getInstance().createInstance(ConfigManager::class.java).hasScrapingCard()
        insertTab(position, if (card) 2 else 3)
    }

    override fun createTabView(tab: Int): View = TextView(context).apply {
        gravity = Gravity.CENTER
        // tab must be between 0 and 4, or labels throws.
        setText(labels[tab])
    }

    override fun updateTabView(view: View, tab: Int, selected: Boolean) {
        (view as TextView).setTextColor(
            ContextCompat.getColor(context, if (selected) R.color.main_tab_selected else R.color.main_tab_normal)
        )
    }
}
