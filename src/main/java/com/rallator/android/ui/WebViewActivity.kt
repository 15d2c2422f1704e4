/*
 * Web screen. It makes the status bar transparent, titles the toolbar from the intent's "title"
 * and hands the page the user's token as the ut cookie. It then loads the intent's "url" in a
 * WebView with JavaScript on. Pages reach the app through LoginBridge, which is exposed to scripts
 * as window.android; downloads and the close button go to their own listener classes.
 */
package com.rallator.android.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.BarUtils
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.base.BaseActivity
import com.rallator.android.util.StatusBarHelper
import java.io.File

/**
 * Shows the page at the intent's "url" under the intent's "title", logged in through the "ut" cookie.
 */
class WebViewActivity : BaseActivity() {

    private var apkFile: File? = null

    companion object {
        /**
         * Sets the private apkFile from outside the class.
         */
        fun setApkFile(activity: WebViewActivity, file: File) {
            activity.apkFile = file
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initViews()
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initViews() {
        //沉浸式状态栏
        StatusBarHelper.setStatusBar(this, false)
        // The spacer takes the status bar's height because StatusBarHelper lets the content draw
        // under the bar.
        findViewById<View>(R.id.statusbar).layoutParams.height = BarUtils.getStatusBarHeight()
        //标题
        findViewById<Toolbar>(R.id.toolbar).title = ""
        // The toolbar's own title is blanked just above, so only this view shows the text; a
        // missing extra shows nothing.
        findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("title")
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(WebViewCloseClickListener(this))

        // A missing url extra becomes "", which also becomes the cookie's scope.
        val url = intent.getStringExtra("url") ?: ""
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // The cookie is set before loadUrl, so the very first request already carries the token.
        cookieManager.setCookie(url, "ut=" + UmInfoApplication.instance.token)

        val webView = findViewById<WebView>(R.id.webview)
        // Scripts must run for the page to call the bridge added below.
        webView.settings.javaScriptEnabled = true
        // Links open in this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.setDownloadListener(WebViewDownloadListener(this))
        // The page sees this object as window.android.
        webView.addJavascriptInterface(LoginBridge(), "android")
        webView.loadUrl(url)
    }

    /**
     * A page that needs a login calls window.android.toLogin(); the page reloads after the login.
     */
    inner class LoginBridge {
        @JavascriptInterface
        fun toLogin() {
            runOnUiThread(WebViewLoadRunnable(this@WebViewActivity))
        }
    }
}
