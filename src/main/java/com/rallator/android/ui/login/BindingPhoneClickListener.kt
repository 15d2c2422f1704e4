/*
 * Routes clicks on the phone-binding screen by view id. The OK button hands off to commitWith, the
 * close icon finishes the activity, and a null view or any other id does nothing.
 */
package com.rallator.android.ui.login

import android.view.View
import com.rallator.android.R

/**
 * @describe 绑定手机页面-点击事件类
 */
class BindingPhoneClickListener(private val activity: BindingPhoneActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_ok -> BindingPhoneActivity.commitWith(activity)
            R.id.iv_close -> {
                activity.finish()
            }
        }
    }
}
