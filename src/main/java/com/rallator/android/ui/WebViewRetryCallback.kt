/*
 * Login callback that reloads the activity's web view when it fires; if no view has that id,
 * nothing happens.
 */
package com.rallator.android.ui

import android.webkit.WebView
import com.rallator.android.R
import com.rallator.android.listener.LoginCallback

class WebViewRetryCallback internal constructor(private val host: WebViewLoadRunnable) : LoginCallback {
    override fun action() {
        val webView = host.activity.findViewById<WebView>(R.id.webview)
        webView?.reload()
    }

}
