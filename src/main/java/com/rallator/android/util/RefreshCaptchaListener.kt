/*
 * Refresh handler that cancels the captcha request stored in DialogUtils, starts a new one into
 * the dialog's image view, and stores the new Job so the next refresh can cancel it.
 */
package com.rallator.android.util

import android.view.View
import android.widget.ImageView
import com.rallator.android.R
import com.rallator.android.base.BaseActivity
import com.rallator.android.customview.CustomDialog

/**
 * 刷新验证码回调
 */
internal class RefreshCaptchaListener(
    private val activity: BaseActivity,
    private val phone: String,
    private val dialog: CustomDialog
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        DialogUtils.getJob()?.cancel()
        val ivCode = dialog.findViewById<ImageView>(R.id.iv_code_verification_code)
        DialogUtils.setJob(DialogUtils.loadCaptcha(activity, phone, ivCode))
    }
}
