package com.rallator.android.bean

/**
 * A post draft, stored as Gson JSON.
 */
data class PostMessageBean(
    val title: String = "",
    val content: String = "",
    val list: ArrayList<String> = ArrayList()
)
