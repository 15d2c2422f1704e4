package com.rallator.android.ui.login

import com.tuo.customview.VerificationCodeView
import com.rallator.android.R

class InputCompleteListener(private val activity: LoginCodeActivity) : VerificationCodeView.InputCompleteListener {

    /**
     * Submits only when the code is exactly 6 characters. With isChangePhone set it goes to
     * bindingPhone, otherwise to login.
     */
    override fun inputComplete() {
        //输入够数量后自动提交
        if (activity.findViewById<VerificationCodeView>(R.id.icv).inputContent.length == 6) {
            if (activity.isChangePhone) {
                activity.bindingPhone(activity.findViewById<VerificationCodeView>(R.id.icv).inputContent)
            } else {
                activity.login(activity.findViewById<VerificationCodeView>(R.id.icv).inputContent)

            }

        }
    }

    override fun deleteContent() {

    }


}
