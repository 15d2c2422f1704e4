package com.rallator.android.customview

import android.view.View
import android.view.ViewTreeObserver

/**
 * Truncates the text once the view has been laid out and has more lines than its max lines.
 */
class EllipsisLayoutListener(private val view: CustomEllipsisTextView,
                             private val text: String, private val listener: View.OnClickListener) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // remove this listener to avoid being called a second time
        view.viewTreeObserver.removeGlobalOnLayoutListener(this)

        // Get where the text is cut
        val layout = view.getLayout()
        // With maxLines 3, getLineStart(3) is the first character of the fourth line. offset - 1
        // points at the last character still visible.
        if (layout.lineCount > view.getMaxLines()) {
            // find the start offset of the maxLines line
            val offset = view.getLayout().getLineStart(view.getMaxLines())
            // set the truncated text in the TextView
            CustomEllipsisTextView.ellipsize(view, text, offset - 1, listener)
        }
    }
}
