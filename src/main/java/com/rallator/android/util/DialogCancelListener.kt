/*
 * Forwards a dialog cancel to the listener's cancel method; a null listener makes it a no-op.
 */
package com.rallator.android.util

import android.content.DialogInterface
import com.rallator.android.listener.HandleDialogListener

/**
 * 对话框取消回调
 */
internal class DialogCancelListener(private val listener: HandleDialogListener?) :
        DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        listener?.cancel()
    }
}
