/*
 * Builds two dialogs from CustomDialog layouts: a two-button confirm dialog and a captcha dialog
 * whose image is fetched over HTTP. The captcha request's Job sits in one shared field, which
 * RefreshCaptchaListener cancels and replaces through getJob, setJob and loadCaptcha so that only
 * the latest request should fill the image. Both dialogs are shown only while the activity is not
 * finishing.
 */
package com.rallator.android.util

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rallator.android.R
import com.rallator.android.base.BaseActivity
import com.rallator.android.customview.CustomDialog
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import com.rallator.android.listener.HandleDialogListener
import kotlinx.coroutines.Job

object DialogUtils {
    /**
     * One slot for the whole app: opening a second captcha dialog overwrites the Job reference of
     * the first.
     */
    private var job: Job? = null

    fun getJob(): Job? {
        return job
    }

    fun setJob(job: Job?) {
        this.job = job
    }

    /**
     * 对话框
     */
    fun showCustomDialog(
            con: Activity,
            content: String,
            cancelStr: String?,
            cancelCallback: HandleDialogListener?,
            confirmStr: String,
            confirmCallback: HandleDialogListener?
    ): Dialog? {
        val dialog = CustomDialog(con, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_custom_title)
        // Neither outside taps nor back press cancel this dialog, so it closes only through its
        // two buttons, whose listeners dismiss it before calling back.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_title_custom_title)
        tvContent.text = content

        val tvCancel = dialog.findViewById<TextView>(R.id.btn_cancel_custom_title)
        // A null cancelStr leaves the button with empty text.
        tvCancel.text = cancelStr
        val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel_custom_title)
        btnCancel.setOnClickListener(CancelClickListener(dialog, cancelCallback))

        val btnConfirm = dialog.findViewById<TextView>(R.id.btn_confirm_custom_title)
        btnConfirm.text = confirmStr
        btnConfirm.setOnClickListener(ConfirmClickListener(dialog, confirmCallback))
        // The dialog is returned even when it was not shown because the activity is finishing.
        if (!con.isFinishing)
            dialog.show()
        return dialog
    }

    /**
     * 弹出输入验证码对话框
     */
    fun showVerificationDialog(
            con: BaseActivity,
            phone: String,
            callback: HandleDialogListener?
    ) {
        val dialog = CustomDialog(con, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_verification_code)
        dialog.setCanceledOnTouchOutside(false)
        // Back press cancels this dialog and reaches callback.cancel through DialogCancelListener;
        // outside taps do not.
        dialog.setCancelable(true)
        val ivCode = dialog.findViewById<ImageView>(R.id.iv_code_verification_code)
        // Stored so a later refresh can cancel this request before starting another.
        job = requestCaptcha(con, phone, ivCode)

        val ivRefresh = dialog.findViewById<ImageView>(R.id.iv_refresh_verification_code)
        ivRefresh.setOnClickListener(RefreshCaptchaListener(con, phone, dialog))
        dialog.setOnCancelListener(DialogCancelListener(callback))

        val btnOk = dialog.findViewById<Button>(R.id.btn_ok_verification_code)
        btnOk.setOnClickListener(ConfirmCaptchaListener(dialog, callback))
        //输入框弹出键盘
        dialog.findViewById<EditText>(R.id.et_code_verification_code).requestFocus()
        // The keyboard opens 300 ms later, after the dialog is shown, via a Handler on the current
        // thread's looper.
        Handler().postDelayed(ShowKeyboardTask(dialog), 300)
        if (!con.isFinishing)
            dialog.show()
    }

    fun loadCaptcha(
            activity: BaseActivity,
            phone: String,
            ivCode: ImageView
    ): Job {
        // Public entry to the same request for the refresh listener; the caller stores the
        // returned Job.
        return requestCaptcha(activity, phone, ivCode)
    }

    /**
     * 请求验证码
     */
    private fun requestCaptcha(
            activity: BaseActivity,
            phone: String,
            ivCode: ImageView
    ): Job {
        // The response body is handed to Glide as bytes and fit-centered into ivCode.
        return RetrofitUtil.dealHttp(activity, NetworkModule.getIoApiService().fetchImageCaptcha(phone)) { body ->
            val requestBuilder = Glide.with(activity).load(body?.bytes())
            val options = RequestOptions()
            options.fitCenter()
            requestBuilder.apply(options).into(ivCode)
        }
    }
}
