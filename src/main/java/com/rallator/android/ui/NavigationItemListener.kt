/*
 * Maps bottom navigation taps to pager pages (home 0, information 1, mine 2), the reverse of
 * MainPageChangeListener.
 */
package com.rallator.android.ui

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rallator.android.R
import kotlinx.android.synthetic.main.activity_main.*

class NavigationItemListener(private val activity: MainActivity) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true lets the nav bar mark the item as selected. An unknown item id returns
        // false and leaves both the pager and the selection unchanged.
        when (item.itemId) {
            R.id.navigation_home -> {
                activity.viewpager.currentItem = 0
                return true
            }
            R.id.navigation_information -> {
                activity.viewpager.currentItem = 1
                return true
            }
            R.id.navigation_mine -> {
                activity.viewpager.currentItem = 2
                return true
            }
        }
        return false
    }
}
