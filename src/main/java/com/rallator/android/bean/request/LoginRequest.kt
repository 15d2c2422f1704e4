package com.rallator.android.bean.request

/**
 * loginType "phone_sms" logs in with phone and smsCode; imgCaptcha is needed once the server asked for it.
 */
data class LoginRequest(
    val imgCaptcha: String,
    val loginType: String,
    val password: String,
    val phone: String,
    val client: String,
    val smsCode: String,
    val source: String,
    val username: String,
    val wxCode: String?
)
