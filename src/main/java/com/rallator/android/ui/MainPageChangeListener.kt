/*
 * Keeps the bottom navigation in step with swipes. Each selected page index 0, 1 or 2 selects the
 * matching menu item, and any other index is ignored.
 */
package com.rallator.android.ui

import androidx.viewpager.widget.ViewPager
import com.rallator.android.R
import kotlinx.android.synthetic.main.activity_main.*

class MainPageChangeListener(private val activity: MainActivity) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Setting selectedItemId triggers NavigationItemListener, which sets currentItem to the page
    // already shown, so the round trip stops there.
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> activity.navigation.selectedItemId = R.id.navigation_home
            1 -> activity.navigation.selectedItemId = R.id.navigation_information
            2 -> activity.navigation.selectedItemId = R.id.navigation_mine
        }
    }
}
