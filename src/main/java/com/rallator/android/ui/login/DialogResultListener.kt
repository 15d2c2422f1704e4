package com.rallator.android.ui.login

import android.app.Dialog
import com.rallator.android.listener.HandleDialogListener

class DialogResultListener(private val outer: LoginState) : HandleDialogListener {
    override fun cancel() {

    }

    /**
     * The dialog's result becomes login's second argument. Cancel does nothing.
     */
    override fun handle(handleDialog: Dialog?, result: String) {
        outer.activity.login(outer.phone, result)
    }
}
