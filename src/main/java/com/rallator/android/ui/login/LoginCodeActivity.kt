/*
 * Handles a phone's SMS code and submits it either to login or to bindingPhone, while a 60-second
 * resend countdown runs. onCreate reads the "phone" and "isChangePhone" extras, then initViews
 * wires the code view, the close and resend buttons, and starts the countdown. The last send time
 * and phone live in the companion object and in SPUtils, so the countdown resumes after the screen
 * is reopened. A successful login or binding clears the stored time, sets RESULT_OK and finishes.
 */
package com.rallator.android.ui.login

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.tuo.customview.VerificationCodeView
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.base.BaseActivity
import com.rallator.android.bean.request.LoginRequest
import com.rallator.android.bean.request.LoginSmsReq
import com.rallator.android.bean.request.PhoneRequest
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import com.rallator.android.listener.HandleDialogListener
import com.rallator.android.util.DialogUtils
import com.rallator.android.util.StatusBarHelper
import com.rallator.android.util.CodeCountDownTimer
import java.lang.ref.WeakReference
import java.util.regex.Pattern

class LoginCodeActivity : BaseActivity() {
    /**
     * Replaced on each startCountDown call and cancelled in onDestroy.
     */
    private var timeCounter: CodeCountDownTimer? = null
    
    var phone = ""
    var isChangePhone = false
    companion object{
        /**
         * Epoch millis of the last send, shared by every instance. When the field is 0 (unread or
         * cleared), the getter reloads the value stored under "login_count_down".
         */
        var lastSendTime: Long = 0
        get() {
            if (field == 0L) {
                field = SPUtils.getInstance().getLong("login_count_down", 0)
            }
            return field
        }

        /**
         * The phone that the code of lastSendTime went to; its 60 s window holds for this phone only.
         */
        var lastSendPhone: String = ""
        get() {
            if (field.isEmpty()) {
                field = SPUtils.getInstance().getString("login_count_down_phone", "")
            }
            return field
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_code)
        StatusBarHelper.setStatusBarLightMode(this,false)
        // A missing extra leaves phone empty, and the label then shows no number.
        phone  = intent.getStringExtra("phone") ?: ""
        isChangePhone = intent.getBooleanExtra("isChangePhone",false)
        initViews()
    }

    override fun onDestroy() {
        timeCounter?.cancel()
        super.onDestroy()
    }

    private fun initViews() {

        // 状态栏高度
        val statusbar = findViewById<View>(R.id.statusbar)
        val layoutParams: ViewGroup.LayoutParams = statusbar.layoutParams
        layoutParams.height = BarUtils.getStatusBarHeight()

        //验证码
        val verificationCodeView = findViewById<VerificationCodeView>(R.id.icv)
        verificationCodeView.setInputCompleteListener(InputCompleteListener(this))
        // A no-arg Handler created here uses the main looper, so ShowKeyboardRunnable runs on it
        // 300 ms later.
        Handler().postDelayed(ShowKeyboardRunnable(this), 300)

        //点击
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(BackClickListener(this))

        findViewById<TextView>(R.id.btn_getcode).setOnClickListener(SubmitClickListener(this))

        //显示发送到的手机号，格式 'xxx xxxx xxxx'
        val tvSend = findViewById<TextView>(R.id.tv_send)
        // Groups an 11-digit run as 3-4-4, so "13812345678" becomes "138 1234 5678". Text with no
        // such run is shown unchanged.
        val pattern = Pattern.compile("(\\d{3})(\\d{4})(\\d{4})")
        val matcher = pattern.matcher(phone)
        val result = matcher.replaceAll("$1 $2 $3")
        tvSend.text = "已向 $result 发送短信验证码"

        //开启倒计时
        startCountDown()
    }

    /**
     * Uses sendSmsCode when isChangePhone is true and sendVoiceCode otherwise. The trailing
     * success lambda restarts the countdown.
     */
    fun getVerificationCode(isChangePhone: Boolean, phone: String) {
        LoadingDialogs.show(this)
        RetrofitUtil.dealHttp(this, if (isChangePhone)
        NetworkModule.getApiService().sendSmsCode(LoginSmsReq(phone))
        else
            NetworkModule.getApiService().sendVoiceCode(LoginSmsReq(phone))
            , {
            LoadingDialogs.dismiss()
        }) {
            startCountDown()
        }
    }

    fun bindingPhone(smsCode: String){
        LoadingDialogs.show(this)
        val body = PhoneRequest(smsCode,phone)

        // The first lambda dismisses the loading dialog, and the trailing lambda holds the success
        // steps.
        RetrofitUtil.dealHttp(this, NetworkModule.getApiService().bindPhone(body), {
            LoadingDialogs.dismiss()
        }) {
            ToastUtils.showShort("绑定成功")
            UmInfoApplication.instance.phone = phone

            // Both the stored and the in-memory time must be cleared. Clearing only the field
            // would let the getter reload the old stored time on the next read.
            SPUtils.getInstance().put("login_count_down",0L)
            lastSendTime = 0
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * 登陆
     */
    fun login(loginCode: String, imgCaptcha: String = "") {
        LoadingDialogs.show(this)
        val request = LoginRequest(imgCaptcha,"phone_sms","",phone,"app",loginCode,
            "umi",phone,null)
        // On HTTP 400 with needCaptcha set, an image-captcha dialog is shown, and its listener
        // retries login with that captcha.
        RetrofitUtil.dealHttp(this,NetworkModule.getApiService().login(request), {
            LoadingDialogs.dismiss()
        }, { code, _, response ->
            if (code == 400) {
                //登录失败，需要图形验证码
                if (response!=null&&response.needCaptcha) {
                    //show dialog
                    DialogUtils.showVerificationDialog(this,phone,CaptchaResultListener(this))
                }
            }
        }, {
            ToastUtils.showShort("登录成功")
            UmInfoApplication.instance.phone = phone
            // A null response or token is stored as an empty token.
            UmInfoApplication.instance.token  = it?.token?:""

            SPUtils.getInstance().put("login_count_down",0L)
            lastSendTime = 0
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    private class CaptchaResultListener(activity: LoginCodeActivity): HandleDialogListener {
        /**
         * Holds the activity weakly so the dialog's listener does not keep it reachable. If the
         * activity has been collected, handle does nothing.
         */
        private var mActivity: WeakReference<LoginCodeActivity> = WeakReference(activity)
        override fun handle(dialog: Dialog?, imgCaptcha: String) {
            val activity = mActivity.get() ?: return
            // Resubmits whatever code is currently in the icv view, or "" if the view is missing.
            activity.login(activity.findViewById<VerificationCodeView>(R.id.icv)?.inputContent ?: "", imgCaptcha)
        }

    }

    private fun startCountDown() {
        //防止中途切换界面恢复正确秒数
        val currentTimeMillis = System.currentTimeMillis()
        // Within 60 s of the last send to the same phone, the countdown resumes with the time
        // left. For example, a send at 100000 checked at 130000 gives 100000+60000-130000 = 30000
        // ms. Otherwise, or with nothing recorded, the current time and phone are stored and a
        // full 60000 ms starts.
        val millisInFuture = if(lastSendTime!=0L){
            if(currentTimeMillis-lastSendTime<=60000 && lastSendPhone == phone){
                lastSendTime+60000-currentTimeMillis
            }else{
                //可以再次发送
                lastSendTime = currentTimeMillis
                SPUtils.getInstance().put("login_count_down",currentTimeMillis)
                lastSendPhone = phone
                SPUtils.getInstance().put("login_count_down_phone", phone)
                60000L
            }
        }else{
            lastSendTime = currentTimeMillis
            SPUtils.getInstance().put("login_count_down",currentTimeMillis)
            lastSendPhone = phone
            SPUtils.getInstance().put("login_count_down_phone", phone)
            60000L
        }

        val countDown = findViewById<TextView>(R.id.btn_getcode)
        // Hands btn_getcode, the remaining millis, and the label texts and colors to
        // CodeCountDownTimer.
        timeCounter = CodeCountDownTimer(
            countDown,
            millisInFuture,
            "已发送(",
            "s)",
            "未收到，重新发送",
            "#5489DD",
            "#B0B0B0"
        )
        timeCounter?.start()
    }

}
