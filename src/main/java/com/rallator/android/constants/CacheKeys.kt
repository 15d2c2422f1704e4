/*
 * Holds key strings as compile-time constants, so every place that stores or reads a value uses
 * the same name.
 */
package com.rallator.android.constants

object CacheKeys {

    /**
     * Several key strings, like this one, differ in case from their constant names. Lookups match
     * the string value, not the constant name.
     */
    const val postMessageCache: String = "postmessagecache"

    //登录倒计时
    const val loginCountDown = "login_count_down"
    //请求的token
    const val token = "token"

    //请求的userId
    const val userId = "userId"

    //是否第一次打开
    const val isFirstOpen = "isFirstOpen"

    // APK 文件
    const val apkFile = "apkfile"

    // 是否有新的APK文件
    const val hasNewApk = "hasNewApk"

    //下载的downloadId
    const val downloadId = "downloadId"

    //是否有新消息
    const val hasNewMsg = "hasNewMsg"

    //版本号
    const val versionCode = "versionCode"

    //环境
    const val environment = "Environment"

    //渠道
    const val channel = "channel"

}
