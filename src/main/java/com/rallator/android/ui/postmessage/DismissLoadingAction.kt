/*
 * Closes the shared loading dialog when invoked as a no-argument callback.
 */
package com.rallator.android.ui.postmessage

import com.rallator.android.customview.LoadingDialogs

object DismissLoadingAction : (() -> Unit) {
	override fun invoke() {
		LoadingDialogs.dismiss()
	}

}
