/*
 * Phone number and the SMS code sent to it, as bindPhone sends them.
 */
package com.rallator.android.bean.request

data class PhoneRequest(val smsCode: String, val phone: String)
