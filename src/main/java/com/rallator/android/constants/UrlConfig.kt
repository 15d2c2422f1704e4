/*
 * Holds the server base address and derives the user protocol page URL by appending a fixed path.
 */
package com.rallator.android.constants

/**
 *
 *     desc   : 配置基础的URL
 */

object UrlConfig {
    // 调试开关
    const val debug = false

    val baseUrl: String = "http://app.portal.example"

    val userProtocolUrl: String = UrlConfig.baseUrl + "/static/userProtocol.html"


}
