/*
 * Confirm handler for the captcha dialog: with an empty input it only shows a toast and keeps the
 * dialog open; otherwise it dismisses the dialog and passes the entered text to the listener.
 */
package com.rallator.android.util

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.rallator.android.R
import com.rallator.android.customview.CustomDialog
import com.rallator.android.listener.HandleDialogListener

/**
 * 确定按钮点击监听
 */
internal class ConfirmCaptchaListener(private val dialog: CustomDialog, private val listener: HandleDialogListener?) :
        View.OnClickListener {
    override fun onClick(view: View?) {
        val etCode = dialog.findViewById<EditText>(R.id.et_code_verification_code)
        if (TextUtils.isEmpty(etCode.text)) {
            ToastUtils.showShort("请输入图形验证码")
        } else {
            dialog.dismiss()
            // The text is read again from the same field after dismissal.
            listener?.handle(
                    dialog,
                    dialog.findViewById<EditText>(R.id.et_code_verification_code).text.toString()
            )
        }
    }
}
