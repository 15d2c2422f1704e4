/*
 * No-argument callback that does nothing, for calls needing no reaction.
 */
package com.rallator.android.ui.postmessage

object NoOpAction : (() -> Unit) {
	override fun invoke() {
	}

}
