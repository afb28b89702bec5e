/*
 * Gives a ViewPager2 a fixed number of pages, and the creator builds the fragment for each
 * position it is asked for.
 */
package app.core

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainPagerAdapter(
    activity: FragmentActivity,
    private val count: Int,
    private val creator: (Int) -> Fragment
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = count

    override fun createFragment(position: Int): Fragment = creator(position)
}
