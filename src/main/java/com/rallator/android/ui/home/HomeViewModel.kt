/*
 * Holds the home tab's LiveData and issues its requests. bindFragment loads banners into
 * bannerList and toggles loadingState. loadData pages topics into the adapter and the
 * SwipeRefreshLayout that the fragment passes in. like sends a like or an unlike. Every request
 * goes through RetrofitUtil.dealHttp with the fragment as its first argument.
 */
package com.rallator.android.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rallator.android.bean.response.BannerRes
import com.rallator.android.bean.response.HomeTopicRes
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil

class HomeViewModel : ViewModel() {

    /**
     * Sent as limit; a returned page shorter than this marks the end of the feed.
     */
    private val pageSize = 20

    /**
     * The getter creates the LiveData on first read, and again after null is assigned, so reads
     * never return null despite the nullable type.
     */
    var topicList: MutableLiveData<List<HomeTopicRes>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    var loadingState: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    var bannerList: MutableLiveData<ArrayList<BannerRes>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    /**
     * Banners; the fragment loads the first page of topics right after.
     */
    fun bindFragment(fragment: HomeFragment) {
        // loadingState goes true before the request; the first lambda sets it false again and
        // dismisses any LoadingDialogs dialog.
        loadingState?.value = true
        RetrofitUtil.dealHttp(fragment, NetworkModule.getApiService().fetchBanners(),
                { loadingState?.value = false; LoadingDialogs.dismiss() },
                successAction = { bannerList?.value = it })
    }

    /**
     * A refresh loads offset 0 and replaces the list; otherwise the next page is appended.
     */
    fun loadData(fragment: HomeFragment, adapter: HomeTopicAdapter?, swipe: SwipeRefreshLayout, isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh shows the spinner and turns load-more off, so no page is appended while
            // page 0 replaces the list; the first lambda turns both back.
            swipe.isRefreshing = true
            adapter?.setEnableLoadMore(false)
        }
        // The offset is the number of rows already held: with 20 topics loaded it is 20, so the
        // next page starts at the 21st. With no adapter it is 0.
        val offset = if (isRefresh) 0 else adapter?.data?.size ?: 0
        RetrofitUtil.dealHttp(fragment, NetworkModule.getApiService().fetchTopics(offset, pageSize),
                { if (isRefresh) { swipe.isRefreshing = false; adapter?.setEnableLoadMore(true) } },
                { _, _, _ -> adapter?.loadMoreFail() },
                { result ->
                    // A mutable copy, as the adapter appends the next pages to it.
                    val list = ArrayList(result ?: emptyList())
                    // topicList changes only on a refresh; appended pages reach the adapter alone.
                    if (isRefresh) {
                        topicList?.value = list
                        adapter?.setNewData(list)
                    } else {
                        adapter?.addData(list)
                    }
                    // Example: 21 topics on the server; the second page returns 1, which is below
                    // 20, so loadMoreEnd shows the end footer. A full page of 20 calls
                    // loadMoreComplete, and when the total is an exact multiple of 20 one more
                    // empty request is what ends the list.
                    if (list.size < pageSize) adapter?.loadMoreEnd() else adapter?.loadMoreComplete()
                })
    }

    fun like(fragment: HomeFragment, isAdd: Boolean, refId: String) {
        val api = NetworkModule.getApiService()
        // The server's answer is ignored; this method does not touch the topic's liked or likeNum.
        RetrofitUtil.dealHttp(fragment, if (isAdd) api.likeTopic(refId) else api.unlikeTopic(refId)) {}
    }
}
