/*
 * Reacts to tab changes by bolding the newly selected tab, unbolding the old one and moving the
 * pager to the chosen tab's index; reselection does nothing.
 */
package com.rallator.android.ui.information

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.rallator.android.R

class TabSelectListener(
    private val fragment: InformationFragment, private val tabs:
    List<String>
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {

        InformationFragment.updateTab(fragment, tabs, tab, true)

        // A null tab sends the pager to page 0.
        fragment.requireView().findViewById<ViewPager>(R.id.viewpager2).currentItem = tab?.position ?: 0

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

        InformationFragment.updateTab(fragment, tabs, tab, false)

    }
}
