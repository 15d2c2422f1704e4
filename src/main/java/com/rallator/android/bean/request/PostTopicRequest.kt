package com.rallator.android.bean.request

/**
 * images: the upload answer's comma-joined image URLs, or "" for none.
 */
data class PostTopicRequest(val content: String, val images: String, val type: String, val title: String)
