/*
 * Error callback that ignores the code, message and error body and only closes the shared loading
 * dialog.
 */
package com.rallator.android.ui.postmessage

import com.rallator.android.bean.ErrorRes
import com.rallator.android.customview.LoadingDialogs

object ErrorDismissAction : ((Int, String, ErrorRes?) -> Unit) {
	override fun invoke(code: Int, msg: String, errorRes: ErrorRes?) {
		LoadingDialogs.dismiss()
	}

}
