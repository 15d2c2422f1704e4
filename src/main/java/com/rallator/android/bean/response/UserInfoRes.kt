/*
 * Account profile read by getUserInfo; wxBound tells whether a WeChat login is linked to the
 * account.
 */
package com.rallator.android.bean.response

data class UserInfoRes(
    val avatarUrl: String? = null,
    val userId: String = "",
    val nickname: String? = null,
    val phone: String? = null,
    val gender: String? = null,
    val signature: String? = null,
    val wxBound: Boolean = false
)
