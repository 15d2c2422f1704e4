package com.rallator.android.customview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * One small progress dialog at a time; back and outside touches don't close it.
 */
object LoadingDialogs {

    private var dialog: Dialog? = null

    fun show(context: Context) {
        dismiss()
        val loading = Dialog(context)
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loading.setContentView(ProgressBar(context))
        loading.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading.setCancelable(false)
        if (context is Activity) loading.setOwnerActivity(context)
        dialog = loading
        loading.show()
    }

    fun dismiss() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = null
    }

    /**
     * Dismisses the dialog only if [activity] shows it.
     */
    fun dismiss(activity: Activity) {
        if (dialog?.ownerActivity == activity) {
            dismiss()
        }
    }
}
