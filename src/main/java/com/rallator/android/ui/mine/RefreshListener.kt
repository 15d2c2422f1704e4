/*
 * Handles pull-to-refresh on the Mine screen: refreshes user data when logged in, otherwise just
 * stops the spinner at once.
 */
package com.rallator.android.ui.mine

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_mine.*

class RefreshListener(private val fragment: MineFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        if (fragment.hasLoggedIn()) {
            fragment.refreshUserData()
        } else {
            fragment.swiperefresh.isRefreshing = false

        }
    }
}
