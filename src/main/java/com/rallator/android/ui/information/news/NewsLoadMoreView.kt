/*
 * Points the adapter's load-more footer at a custom layout, with its loading, failed and end views
 * found by their ids in that layout.
 */
package com.rallator.android.ui.information.news

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.rallator.android.R

class NewsLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int {
        return R.layout.news_quick_view_load_more
    }

    override fun getLoadingViewId(): Int {
        return R.id.load_more_loading_view
    }

    override fun getLoadFailViewId(): Int {
        return R.id.load_more_load_fail_view
    }

    override fun getLoadEndViewId(): Int {
        return R.id.load_more_load_end_view
    }
}
