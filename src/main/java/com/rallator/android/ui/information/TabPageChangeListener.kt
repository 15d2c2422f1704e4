/*
 * Keeps the information screen's tab row following the pager: when a page is selected, the tab at
 * the same index is selected. Scroll callbacks are ignored.
 */
package com.rallator.android.ui.information

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.rallator.android.R

class TabPageChangeListener(private val fragment: InformationFragment) :
    ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(position: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Selecting the tab fires TabSelectListener, which bolds it and sets the pager to the same
     * position.
     */
    override fun onPageSelected(position: Int) {

        //设置选中
        fragment.requireView().findViewById<TabLayout>(R.id.tablayout).selectTab(
            fragment.requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(position)
        )

    }

}
