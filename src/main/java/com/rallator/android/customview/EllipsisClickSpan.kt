/*
 * Clickable span that forwards taps to the given listener and draws its text in the view's link
 * colour without an underline.
 */
package com.rallator.android.customview

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class EllipsisClickSpan
(private val view: CustomEllipsisTextView, private val listener: View.OnClickListener) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = view.linkColor
        ds.isUnderlineText = false
    }
}
