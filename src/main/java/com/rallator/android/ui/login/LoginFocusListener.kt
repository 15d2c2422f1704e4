/*
 * Recolors the login screen's view_bottomline as the observed input gains or loses focus.
 */
package com.rallator.android.ui.login

import android.graphics.Color
import android.view.View
import com.rallator.android.R

/**
 * @describe 登录页面-输入框焦点变化监听类
 */
class LoginFocusListener(private val activity: LoginActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // The view argument is ignored, so the same bottom line changes whichever view fired the
        // event.
        val viewBottomline = activity.findViewById<View>(R.id.view_bottomline)
        if (hasFocus) {
            viewBottomline.setBackgroundColor(activity.resources.getColor(R.color.colorPrimary)) // 获取焦点
        } else {
            viewBottomline.setBackgroundColor(Color.parseColor("#dcdcdc")) // 失去焦点
        }
    }
}
