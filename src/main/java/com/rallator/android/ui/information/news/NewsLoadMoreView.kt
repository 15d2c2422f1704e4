package com.rallator.android.ui.information.news

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.rallator.android.R

/**
 * Load-more footer drawn from news_quick_view_load_more; each override returns one of its ids.
 */
class NewsLoadMoreView : LoadMoreView() {
    override fun a(): Int {
        return R.layout.news_quick_view_load_more
    }

    override fun e(): Int {
        return R.id.load_more_loading_view
    }

    override fun c(): Int {
        return R.id.load_more_load_fail_view
    }

    override fun b(): Int {
        return R.id.load_more_load_end_view
    }
}
