/*
 * Opens WebViewActivity for a tapped banner, starting it from the owning HomeFragment with the
 * banner's title and link as the "title" and "url" extras.
 */
package com.rallator.android.ui.home

import android.content.Intent
import com.rallator.android.bean.response.BannerRes
import com.rallator.android.ui.WebViewActivity
import com.youth.banner.listener.OnBannerListener

class BannerClickListener(private val homeFragment: HomeFragment, private val bannerList: List<BannerRes>) : OnBannerListener {
    override fun OnBannerClick(position: Int) {
        // The position indexes bannerList directly, and inflateBanner builds the banner images
        // from this same list, so the indexes line up.
        val bannerRes = bannerList[position]
        val intent = Intent(homeFragment.context, WebViewActivity::class.java)
        intent.putExtra("title", bannerRes.title)
        intent.putExtra("url", bannerRes.link)
        homeFragment.startActivity(intent)
    }
}
