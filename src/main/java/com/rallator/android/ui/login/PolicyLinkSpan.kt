/*
 * Turns a span of the binding screen's text into a link that opens the user protocol address in
 * WebViewActivity.
 */
package com.rallator.android.ui.login

import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.rallator.android.constants.UrlConfig
import com.rallator.android.ui.WebViewActivity

/**
 * @describe 绑定手机页面-协议链接点击样式类
 */
class PolicyLinkSpan(private val activity: BindingPhoneActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
         activity.startActivity(
             Intent(activity, WebViewActivity::class.java)
                 .putExtra(
                     "url",
                     UrlConfig.userProtocolUrl
                 )
                 .putExtra("title", "网络安全法")
         )
    }

    override fun updateDrawState(ds: TextPaint) {
        // Replaces the default ClickableSpan styling with the fixed color #398CBF and removes the
        // underline.
        ds.color = Color.parseColor("#398CBF")
        ds.isUnderlineText = false
    }

}
