/*
 * Enables the binding screen's OK button only while the typed text, with spaces removed, passes
 * RegexUtils.isMobileExact.
 */
package com.rallator.android.ui.login

import android.text.Editable
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.rallator.android.R
import com.rallator.android.customview.ExtendClearEditText

/**
 * @describe 绑定手机页面-输入框输入完成监听事件类
 */
class BindingPhoneTextWatcher(private val activity: BindingPhoneActivity) : ExtendClearEditText.AfterTextChangedListener {
    override fun afterTextChanged(s: Editable) {
        // Spaces are stripped first, so "138 1234 5678" is checked as "13812345678". Any edit that
        // then fails the check disables the button again.
        if (RegexUtils.isMobileExact(s.toString().replace(" ", ""))) {//判断手机号是否合法
            // The keyboard is hidden on every change that leaves a valid number, not just the
            // first.
            KeyboardUtils.hideSoftInput(activity)
            val btnOk = activity.findViewById<View>(R.id.btn_ok) as Button
            btnOk.isEnabled = true
        } else {
            val btnOk = activity.findViewById<View>(R.id.btn_ok) as Button
            btnOk.isEnabled = false
        }
    }

}
