/*
 * Swaps the login screen's get-code button background as the phone field changes. The check is
 * RegexUtils.isMobileExact on the text with spaces removed, so "138 1234 5678" is tested as
 * "13812345678".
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
 * @describe 登录页面-输入框输入完成监听事件类
 */
class LoginTextWatcher(private val activity: LoginActivity) : ExtendClearEditText.AfterTextChangedListener {
    override fun afterTextChanged(s: Editable) {
        if (RegexUtils.isMobileExact(s.toString().replace(" ", ""))) {//判断手机号是否合法
            // Only the background changes here and isEnabled is left untouched. The keyboard is
            // hidden on every valid change.
            KeyboardUtils.hideSoftInput(activity)
            val btnOk = activity.findViewById<View>(R.id.btn_getcode) as Button
            btnOk.setBackgroundResource(R.drawable.bg_btn_radius76_colorprimary)
        } else {
            val btnOk = activity.findViewById<View>(R.id.btn_getcode) as Button
            btnOk.setBackgroundResource(R.drawable.bg_btn_radius76_caccca)
        }
    }

}
