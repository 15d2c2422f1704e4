/*
 * Pages news from the API into a list held in LiveData and pushes that list into a
 * BaseQuickAdapter, keeping the adapter's load-more state and the refresh spinner in step. page is
 * an item offset that advances by pageSize only after a page that may have a successor. A refresh
 * resets the offset to zero and clears the list before the new items are added. The adapter is
 * always handed the same list instance, so appended pages show up in order.
 */
package com.rallator.android.ui.information.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallator.android.bean.response.NewsRes
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import kotlinx.coroutines.CoroutineScope

open class NewsViewModel : ViewModel() {

    private var page = 0
    private val pageSize = 20

    /**
     * Created on first read, so a read through the getter never returns null.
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
                field?.value = ArrayList()
            }
            return field
        }

    fun loadNews(context: CoroutineScope, adapter: BaseQuickAdapter<NewsRes, BaseViewHolder>?, swiperefresh: SwipeRefreshLayout, isRefresh: Boolean, newsTypes: String) {
        if (isRefresh) {
            swiperefresh.isRefreshing = true
            page = 0
            // Turning load-more off during a refresh stops a scroll-triggered fetch from using the
            // offset while it is being reset; the first callback turns it back on.
            adapter?.setEnableLoadMore(false)
        }
        RetrofitUtil.dealHttp(context, NetworkModule.getApiService().fetchNews(newsTypes, "", page, pageSize),
                { swiperefresh.isRefreshing = false;adapter?.setEnableLoadMore(true) },
                { _, _, _ -> loadingLiveData?.value = false; adapter?.loadMoreFail() },
                { result ->
                    if (result != null) {
                        loadingLiveData?.value = false
                        val newsRes = result.data
                        if (isRefresh) {
                            newsList?.value?.clear()
                        }
                        newsList?.value?.addAll(newsRes)
                        adapter?.setNewData(newsList?.value)
                        // Another page is requested only while items came back and the next offset is below the total
                        if (!(page + pageSize < (result.meta?.total ?: Int.MAX_VALUE) && newsRes.isNotEmpty())) {
                            adapter?.loadMoreEnd()
                        } else {
                            adapter?.loadMoreComplete()
                            page += pageSize
                        }
                    }
                })
    }

}
