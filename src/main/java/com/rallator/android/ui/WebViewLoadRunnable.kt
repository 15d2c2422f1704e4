/*
 * Starts a login through toLogin, then reloads the web view via WebViewRetryCallback.
 */
package com.rallator.android.ui

internal class WebViewLoadRunnable(val activity: WebViewActivity) : Runnable {
    override fun run() {
        activity.toLogin(true, true, WebViewRetryCallback(this))
    }
}
