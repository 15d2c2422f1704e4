/*
 * Overwrites the token-named "postmessagecache" entry with an empty string, replacing any draft
 * saved by DraftSaveCallback, then finishes the activity.
 */
package com.rallator.android.ui.postmessage

import android.app.Dialog
import com.blankj.utilcode.util.SPUtils
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.listener.HandleDialogListener

internal class ExitConfirmCallback(private val activity: PostMessageActivity) : HandleDialogListener {
    override fun handle(dialog: Dialog?, result: String) {
        SPUtils.getInstance(UmInfoApplication.instance.token).put("postmessagecache", "")
        activity.finish()
    }
}
