/*
 * Used by BaseActivity.toLogin, which calls needlogin only after a login round trip and then calls
 * action.
 */
package com.rallator.android.listener

interface LoginCallback {
    fun needlogin() {}
    fun action()
}
