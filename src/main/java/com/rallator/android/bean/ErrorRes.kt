package com.rallator.android.bean

/**
 * Error body of a failed request; code is a text code such as "needBind", message the text to show.
 * The image upload also answers with it, message holding the stored image URLs.
 */
data class ErrorRes(
    val code: String? = null,
    val message: String? = null,
    val needCaptcha: Boolean = false
)
