package com.rallator.android.bean.response

/**
 * showTime: epoch milliseconds as text.
 */
data class NewsRes(
    val newsId: String? = null,
    val title: String? = null,
    val digest: String? = null,
    val showTime: String? = null,
    val coverImage: String? = null,
    val source: String? = null
)
