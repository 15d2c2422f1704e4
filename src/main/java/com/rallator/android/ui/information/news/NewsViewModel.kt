package com.rallator.android.ui.information.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallator.android.bean.response.NewsRes
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import kotlinx.coroutines.U

open class NewsViewModel : ViewModel() {

    /**
     * An item offset rather than a page number: it goes 0, 20, 40 in steps of pageSize.
     */
    private var page = 0
    private val pageSize = 20

    /**
     * Created on first read, so reading this never gives null.
     */
    var loadingLiveData: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    var newsList: MutableLiveData<ArrayList<NewsRes>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
                // Seeded with an empty list so results always have a list to append to.
                field?.value = ArrayList()
            }
            return field
        }

    fun loadNews(context: U, adapter: BaseQuickAdapter<NewsRes, BaseViewHolder>?, swiperefresh: SwipeRefreshLayout, isRefresh: Boolean, newsTypes: String) {
        if (isRefresh) {
            swiperefresh.isRefreshing = true
            page = 0
            adapter?.f(false)
        }
        RetrofitUtil.dealHttp(context, NetworkModule.apiService.fetchNews(newsTypes, "", page, pageSize),
                { swiperefresh.isRefreshing = false;adapter?.f(true) },
                { _, _, _ -> loadingLiveData?.value = false; adapter?.H() },
                { result ->
                    if (result != null) {
                        loadingLiveData?.value = true
                        val newsRes = result.data
                        if (isRefresh) {
                            // A refresh replaces the items; a load-more appends to the same list.
                            newsList?.value?.clear()
                        }
                        newsList?.value?.addAll(newsRes)
                        if (isRefresh) {
                            adapter?.a(newsList?.value)
                        }
                        // Another page is requested only while items came back and the next offset is below the total
                        if (!(page + pageSize < (result.meta?.total ?: Int.MAX_VALUE) && newsRes.isNotEmpty())) {
                            adapter?.G()
                        } else {
                            adapter?.F()
                            // With total 45: offsets 0 and 20 continue, and at 40 the check 60 <
                            // 45 fails and paging stops. A missing total never stops paging; only
                            // an empty page does.
                            page += pageSize
                        }
                    }
                })
    }

}
