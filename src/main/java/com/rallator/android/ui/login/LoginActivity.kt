/*
 * Login screen offering SMS-code login and WeChat login, both ending in loginSuccess. onCreate
 * saves the previously stored phone and then clears the stored user info, so loginSuccess can
 * later tell whether a different account signed in. The SMS path checks the number and the
 * agreement checkbox. It then opens LoginCodeActivity under request 999, either reusing a recent
 * code or requesting a new one, and that screen's RESULT_OK leads to loginSuccess. The WeChat path
 * sends an SDK auth request; a code later delivered through onNewIntent is exchanged with the
 * server for a phone and token. loginSuccess stores the token as a WebView cookie and finishes
 * with RESULT_OK.
 */
package com.rallator.android.ui.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.base.BaseActivity
import com.rallator.android.bean.request.LoginSmsReq
import com.rallator.android.bean.request.WxLoginRequest
import com.rallator.android.constants.UrlConfig
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import com.rallator.android.ui.MainActivity
import com.rallator.android.util.StatusBarHelper
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    private val clickListener = LoginClickListener(this)

    // Phone of the account stored before this screen opened, or empty when there was none.
    private var lastPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        StatusBarHelper.setStatusBarMode(this, false)
        lastPhone = UmInfoApplication.instance.phone
        // This must run after lastPhone is read, or the comparison in loginSuccess would lose the
        // previous account.
        UmInfoApplication.instance.clearUserInfo()
        initViews()
    }

    private fun initViews() {
        statusbar.layoutParams.height = BarUtils.getStatusBarHeight()
        iv_close.setOnClickListener(clickListener)
        btn_getcode.setOnClickListener(clickListener)
        tv_agreement.setOnClickListener(clickListener)
        iv_wxlogin.setOnClickListener(clickListener)
        et_phone.setAfterTextChanged(LoginTextWatcher(this))
        et_phone.setOnFocusChangeListener(LoginFocusListener(this))
    }

    private fun loginSuccess() {
        syncCookie()
        // A different account logged in: restart the main screen
        if (lastPhone.isNotBlank() && lastPhone != UmInfoApplication.instance.phone) {
            // The task is rebuilt only when a previous phone existed and differs from the new one.
            // For example, if lastPhone is blank or matches the new phone, only this screen
            // finishes and the caller receives RESULT_OK.
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }.also {
                startActivity(it)
            }
        }
        setResult(RESULT_OK)
        finish()
    }

    private fun syncCookie() {
        // createInstance must come before CookieSyncManager.getInstance, which the pre-Lollipop
        // branch below relies on.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // The token is set as the ut cookie on baseUrl so WebView pages on that host carry the
        // session.
        val cookie = "ut=" + UmInfoApplication.instance.token
        val baseUrl = UrlConfig.baseUrl
        cookieManager.setCookie(baseUrl, cookie)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush()
        } else {
            val syncManager = CookieSyncManager.getInstance()
            syncManager.sync()
        }
    }

    private fun getcode() {
        val phone = et_phone.text.toString().replace(" ", "")
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort("请输入正确的手机号码")
            return
        }
        // The number is checked first, so an invalid number gets that toast even when the box is
        // unchecked.
        if (!checkbox.isChecked) {
            ToastUtils.showShort("请先阅读并同意服务协议")
            return
        }
        val now = System.currentTimeMillis()
        // A code sent within the last minute is still valid, so skip requesting a new one
        if (LoginCodeActivity.lastSendTime != 0L && (now - LoginCodeActivity.lastSendTime) <= 60 * 1000 && LoginCodeActivity.lastSendPhone == phone) {
            // No isChangePhone extra is passed here, unlike the binding screen, so the code screen
            // is opened for login.
            Intent(this, LoginCodeActivity::class.java).apply { putExtra("phone", phone) }.let { startActivityForResult(it, 999) }
        } else {
            getVerificationCode(phone)
        }
    }

    private fun wxLogin() {
        // The missing-client toast is shown and no request is sent.
        if (!UmInfoApplication.instance.mWxApi.isWXAppInstalled) {
            ToastUtils.showShort("您还未安装微信客户端！")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        // The reply is not handled here; onNewIntent below picks up an intent carrying a code
        // extra.
        UmInfoApplication.instance.mWxApi.sendReq(req)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val code = intent.getStringExtra("code")
            // A missing or blank code is ignored, leaving the user on this screen.
            if (!code.isNullOrBlank()) {
                loginByWeChat(code)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999 && resultCode == RESULT_OK) {
            loginSuccess()
        }
    }

    private fun getVerificationCode(phone: String) {
        LoadingDialogs.show(this)
        val req = LoginSmsReq(phone)
        RetrofitUtil.dealHttp(this, NetworkModule.getApiService().sendLoginSms(req),
            action = {
                LoadingDialogs.dismiss()
            },
            successAction = {
                Intent(this, LoginCodeActivity::class.java)
                    .apply { putExtra("phone", phone) }
                    .let { startActivityForResult(it, 999) }
            })
    }

    private fun loginByWeChat(code: String) {
        LoadingDialogs.show(this)
        val req = WxLoginRequest(code)
        RetrofitUtil.dealHttp(this, NetworkModule.getApiService().loginByWeChat(req),
            action = {
                LoadingDialogs.dismiss()
            },
            successAction = {
                ToastUtils.showShort("登录成功")
                UmInfoApplication.instance.phone = it?.phone ?: ""
                UmInfoApplication.instance.token = it?.token ?: ""
                loginSuccess()
            })
    }

    companion object {
        /**
         * These wrappers let the listener classes, or other code, reach the private getcode,
         * wxLogin and loginSuccess.
         */
        @JvmStatic
        fun getcodeWith(activity: LoginActivity) {
            activity.getcode()
        }

        @JvmStatic
        fun wxLoginWith(activity: LoginActivity) {
            activity.wxLogin()
        }

        @JvmStatic
        fun loginSuccessWith(activity: LoginActivity) {
            activity.loginSuccess()
        }
    }
}
