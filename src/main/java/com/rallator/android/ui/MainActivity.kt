/*
 * Hosts the three main tabs (home, information, mine) in a ViewPager that stays in step with a
 * bottom navigation bar. Swipes update the selected nav item through MainPageChangeListener, and
 * nav taps move the pager through NavigationItemListener.
 */
package com.rallator.android.ui

import android.os.Bundle
import com.rallator.android.R
import com.rallator.android.adapter.FragmentListAdapter
import com.rallator.android.base.BaseActivity
import com.rallator.android.ui.home.HomeFragment
import com.rallator.android.ui.information.InformationFragment
import com.rallator.android.ui.mine.MineFragment
import com.rallator.android.util.StatusBarHelper
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBar(this,false)
        setContentView(R.layout.activity_main)
        initViews()
    }

    private fun initViews() {
        val fragments = listOf(
            HomeFragment.newInstance(),
            InformationFragment.newInstance(),
            MineFragment.newInstance()
        )
        viewpager.addOnPageChangeListener(MainPageChangeListener(this))
        // A limit of 2 keeps both other tabs' fragments alive, so all three stay created while the
        // user switches between them.
        viewpager.offscreenPageLimit = 2
        viewpager.adapter = FragmentListAdapter(
            supportFragmentManager,
            fragments
        )
        navigation.setOnNavigationItemSelectedListener(NavigationItemListener(this))
        // A null tint list makes the nav icons show their own drawable colors instead of the
        // default tint.
        navigation.itemIconTintList = null
    }

    override fun onBackPressed() {
        exitApp()
    }

}
