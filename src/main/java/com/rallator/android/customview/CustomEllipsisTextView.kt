package com.rallator.android.customview

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.rallator.android.R

/**
 * Shows a text cut at maxLines with "...全文"; the link shows the whole text unless a listener is given.
 */
class CustomEllipsisTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var linkColor: Int = ContextCompat.getColor(context, R.color.colorPrimary)

    private val foldLines = maxLines

    private var pending: EllipsisLayoutListener? = null

    fun setEllipsisText(text: String, listener: View.OnClickListener?) {
        maxLines = foldLines
        setText(text)
        // A recycled row drops the cut still waiting for its old text.
        pending?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
        val layoutListener = EllipsisLayoutListener(this, text, listener ?: View.OnClickListener {
            maxLines = Int.MAX_VALUE
            setText(text)
        })
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        pending = layoutListener
    }

    companion object {
        private const val MORE = "...全文"

        fun ellipsize(view: CustomEllipsisTextView, text: String, offset: Int, listener: View.OnClickListener) {
            // The link replaces the last characters of the last visible line.
            val cut = SpannableString(text.substring(0, (offset - MORE.length).coerceIn(0, text.length)).trimEnd() + MORE)
            cut.setSpan(EllipsisClickSpan(view, listener), cut.length - 2, cut.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.text = cut
            // Only the link takes touches; the rest still reaches the row.
            view.movementMethod = LinkMovementMethod.getInstance()
            view.isClickable = false
            view.isLongClickable = false
            view.isFocusable = false
        }
    }
}
