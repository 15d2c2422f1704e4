package com.rallator.android.adapter

import com.bumptech.glide.load.b.l

class QueryStrippedGlideUrl(private val source: QueryStrippedUrl, url: String?) :
    l(url) {

    // 返回去掉查询参数的地址
    override fun a(): String {
        // Uses source rather than the url given to the superclass; they may differ.
        return source.stripQuery()

    }

}
