package com.rallator.android.bean.response

/**
 * One page of news; meta.total counts all news of the asked type.
 */
data class NewsListRes(val data: List<NewsRes> = emptyList(), val meta: Meta? = null) {
    data class Meta(val total: Int = 0)
}
