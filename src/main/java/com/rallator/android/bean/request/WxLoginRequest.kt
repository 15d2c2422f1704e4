package com.rallator.android.bean.request

/**
 * code: the authorization code WeChat handed back.
 */
data class WxLoginRequest(val code: String)
