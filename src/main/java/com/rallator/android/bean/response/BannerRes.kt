/*
 * One home banner: its title, image and the page it opens.
 */
package com.rallator.android.bean.response

data class BannerRes(
    val title: String? = null,
    val link: String? = null,
    val imageUrl: String? = null
)
