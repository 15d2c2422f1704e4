/*
 * Collects a phone number to bind to the account and hands it to LoginCodeActivity for SMS
 * verification. It first asks the server for a change-phone SMS, unless a code for the same number
 * went out within the last minute. The listener objects built in initViews reach the private
 * commit through commitWith. When the code screen returns RESULT_OK under request code 999, this
 * screen passes RESULT_OK to its own caller and closes.
 */
package com.rallator.android.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallator.android.R
import com.rallator.android.base.BaseActivity
import com.rallator.android.bean.request.LoginSmsReq
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import com.rallator.android.util.StatusBarHelper
import kotlinx.android.synthetic.main.activity_binding_phone.*

class BindingPhoneActivity : BaseActivity() {

    // Built at construction with a reference to this activity and shared by both the close icon
    // and the confirm button.
    private val clickListener = BindingPhoneClickListener(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed code screen leaves this one open so the user can try again.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binding_phone)
        StatusBarHelper.setStatusBarMode(this, false)
        initViews()
    }

    private fun initViews() {
        statusbar.layoutParams.height = BarUtils.getStatusBarHeight()
        iv_close.setOnClickListener(clickListener)
        btn_ok.setOnClickListener(clickListener)
        et_phone.setAfterTextChanged(BindingPhoneTextWatcher(this))
        et_phone.setOnFocusChangeListener(BindingPhoneFocusListener(this))
        tv_explain.text = SpanUtils()
            .append("根据")
            .append("《中华人民共和国网络安全法》").setClickSpan(PolicyLinkSpan(this))
            .append("要求，为保障您的账户安全及使用体验，请绑定手机号")
            .create()
        // Without LinkMovementMethod, the click span on the law title would not receive taps.
        tv_explain.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun getVerificationCode(phone: String) {
        LoadingDialogs.show(this)
        val req = LoginSmsReq(phone)
        // The loading dialog shown above is dismissed in action. On success, the code screen opens
        // with isChangePhone set to true, the same extras commit uses when it skips the request.
        RetrofitUtil.dealHttp(this, NetworkModule.getApiService().sendChangePhoneSms(req),
            action = {
                LoadingDialogs.dismiss()
            },
            successAction = {
                Intent(this, LoginCodeActivity::class.java).apply {
                    putExtra("phone", phone)
                    putExtra("isChangePhone", true)
                }.let { startActivityForResult(it, 999) }
            })
    }

    private fun commit() {
        val phone = et_phone.text.toString().replace(" ", "")
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort("请输入正确的手机号码")
            return
        }
        // lastSendTime of 0 means no code has been sent yet. If a code for the same number went
        // out 45,000 ms ago, 45,000 <= 60,000 and the code screen reopens directly. At 61,000 ms,
        // or with a different number, a new SMS is requested.
        val now = System.currentTimeMillis()
        // A code sent within the last minute is still valid, so skip requesting a new one
        if (LoginCodeActivity.lastSendTime != 0L && (now - LoginCodeActivity.lastSendTime) <= 60 * 1000 && LoginCodeActivity.lastSendPhone == phone) {
            Intent(this, LoginCodeActivity::class.java).apply {
                putExtra("phone", phone)
                putExtra("isChangePhone", true)
            }.let { startActivityForResult(it, 999) }
        } else {
            getVerificationCode(phone)
        }
    }

    companion object {
        @JvmStatic
        fun commitWith(activity: BindingPhoneActivity) {
            activity.commit()
        }
    }
}
