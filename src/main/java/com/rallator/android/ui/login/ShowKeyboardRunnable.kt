/*
 * Opens the soft keyboard on the EditText inside the activity's verification code view, looking
 * that view up again each time it runs.
 */
package com.rallator.android.ui.login

import com.blankj.utilcode.util.KeyboardUtils
import com.tuo.customview.VerificationCodeView
import com.rallator.android.R

/**
 * 调出验证码输入键盘
 */
class ShowKeyboardRunnable(private val activity: LoginCodeActivity) : Runnable {
    override fun run() {
        KeyboardUtils.showSoftInput(activity.findViewById<VerificationCodeView>(R.id.icv).editText)
    }
}
