/*
 * Dialog callback that receives the dialog and its content; cancel is optional and does nothing by
 * default.
 */
package com.rallator.android.listener

import android.app.Dialog

interface HandleDialogListener {
    fun handle(dialog: Dialog?,content:String)
    fun cancel() {}
}
