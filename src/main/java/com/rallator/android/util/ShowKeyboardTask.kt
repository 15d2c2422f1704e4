/*
 * Runnable that opens the soft keyboard for the dialog's captcha input field; DialogUtils posts it
 * with a delay after requesting focus.
 */
package com.rallator.android.util

import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.rallator.android.R
import com.rallator.android.customview.CustomDialog

/**
 * 弹出键盘任务
 */
internal class ShowKeyboardTask(private val dialog: CustomDialog) : Runnable {
    override fun run() {
        KeyboardUtils.showSoftInput(dialog.findViewById<EditText>(R.id.et_code_verification_code))
    }
}
