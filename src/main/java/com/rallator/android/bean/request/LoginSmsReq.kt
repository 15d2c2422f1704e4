/*
 * Body for the calls that send a login or verification code to this phone.
 */
package com.rallator.android.bean.request

data class LoginSmsReq(val phone: String)
