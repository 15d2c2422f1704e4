/*
 * Click handler that dismisses the dialog first and then reports the cancel to the callback, if
 * any, with an empty string.
 */
package com.rallator.android.util

import android.view.View
import com.rallator.android.customview.CustomDialog
import com.rallator.android.listener.HandleDialogListener

/**
 * 取消按钮点击监听
 */
internal class CancelClickListener(private val dialog: CustomDialog, private val callback: HandleDialogListener?) :
        View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        callback?.handle(dialog, "")
    }
}
