package com.rallator.android.bean.response

/**
 * liked, likeNum and share change in place when the user taps like or share.
 */
class HomeTopicRes(
    val topicRefId: String? = null,
    val user: UserInfoRes? = null,
    val postTime: String? = null,
    val title: String? = null,
    val content: String? = null,
    val imageUrls: List<String>? = null,
    var likeNum: Int = 0,
    var liked: Boolean = false,
    var share: Int = 0,
    val commentNum: Int = 0
)
