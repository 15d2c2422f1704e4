/*
 * Shows the home fragment's loading state when the observed flag is true; false does nothing.
 */
package com.rallator.android.ui.home

import androidx.lifecycle.Observer

class LoadingObserver(private val fragment: HomeFragment) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        if (t) {
            fragment.showLoading()
        }
    }
}
