package com.rallator.android.ui.login

import android.view.View

/**
 * 提交验证码获取点击事件
 */
class SubmitClickListener(private val activity: LoginCodeActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Reads isChangePhone and phone at click time, not at construction.
        activity.getVerificationCode(activity.isChangePhone, activity.phone)
    }
}
