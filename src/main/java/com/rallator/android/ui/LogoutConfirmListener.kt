/*
 * On confirmation, logs out via SettingsActivity.callLogout with the owning listener's activity;
 * the dialog and result text are ignored.
 */
package com.rallator.android.ui

import android.app.Dialog
import com.rallator.android.listener.HandleDialogListener

class LogoutConfirmListener internal constructor(private val owner: SettingsLogoutClickListener) : HandleDialogListener {
    override fun handle(dialog: Dialog?, result: String) {
        SettingsActivity.callLogout(owner.activity)
    }

    override fun cancel() {
        super.cancel()
    }
}
