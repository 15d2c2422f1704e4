/*
 * Forwards each new banner list from the observed LiveData, null included, to the home fragment
 * for display.
 */
package com.rallator.android.ui.home

import androidx.lifecycle.Observer

import com.rallator.android.bean.response.BannerRes

class BannerObserver(private val fragment: HomeFragment) :
    Observer<java.util.ArrayList<BannerRes>> {

    override fun onChanged(t: java.util.ArrayList<BannerRes>?) {

        fragment.inflateBanner(t)


    }
}
