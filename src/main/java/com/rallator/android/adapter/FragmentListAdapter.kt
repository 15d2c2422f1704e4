/*
 * Serves a fixed list of fragments to a pager, one page per entry, in list order.
 */
package com.rallator.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListAdapter( fm: FragmentManager,  private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        // Positions come from the range 0 until getCount(), so they always fall inside the list.
        return fragments[position]
    }
}
