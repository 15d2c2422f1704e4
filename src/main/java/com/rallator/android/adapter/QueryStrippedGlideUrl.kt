/*
 * Makes Glide cache images by the URL without its query, while the full url is still the one
 * loaded.
 */
package com.rallator.android.adapter

import com.bumptech.glide.load.model.GlideUrl

class QueryStrippedGlideUrl(private val source: QueryStrippedUrl, url: String?) :
    GlideUrl(url) {

    // 返回去掉查询参数的地址
    override fun getCacheKey(): String {
        return source.stripQuery()

    }

}
