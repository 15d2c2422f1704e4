/*
 * Turns a swipe-to-refresh gesture into a call to the home fragment's reloadData.
 */
package com.rallator.android.ui.home

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshListener(private val fragment: HomeFragment) :
    SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {

        fragment.reloadData()
    }
}
