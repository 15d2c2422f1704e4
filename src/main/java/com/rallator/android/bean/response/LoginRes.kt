package com.rallator.android.bean.response

/**
 * phone is empty for a WeChat-only user.
 */
data class LoginRes(val token: String? = null, val phone: String? = null)
