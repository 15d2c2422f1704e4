/*
 * Dispatches clicks on the login screen by view id: close, get code, the wxLoginWith flow and the
 * agreement link. A null view or unknown id does nothing.
 */
package com.rallator.android.ui.login

import android.content.Intent
import android.view.View
import com.rallator.android.R
import com.rallator.android.constants.UrlConfig
import com.rallator.android.ui.WebViewActivity

/**
 * @describe 登录页面-点击事件类
 */
class LoginClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                activity.finish()
            }
            // Both flows are delegated with the activity passed in.
            R.id.btn_getcode -> LoginActivity.getcodeWith(activity)
            R.id.iv_wxlogin -> LoginActivity.wxLoginWith(activity)
            R.id.tv_agreement -> {
                // Opens WebViewActivity with the protocol address as the "url" extra and the
                // heading as the "title" extra.
                activity.startActivity(
                    Intent(activity, WebViewActivity::class.java)
                        .putExtra(
                            "url",
                            UrlConfig.userProtocolUrl
                        )
                        .putExtra("title", "用户注册服务协议")
                )
            }
        }
    }
}
