package com.rallator.android.util

import android.graphics.drawable.Drawable
import android.widget.TextView

object ViewUtils {

    /**
     * Puts d at the left of the text, at its own size.
     */
    fun setDrawable(tv: TextView?, d: Drawable?, x: Any?) {
        d?.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        tv?.setCompoundDrawables(d, null, null, null)
    }

    fun setTextDrawable(tv: TextView?, d: Drawable?, x: Any?) {
        setDrawable(tv, d, x)
    }
}
