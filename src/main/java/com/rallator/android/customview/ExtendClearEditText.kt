/*
 * EditText that lets callers react to finished edits through a one-method interface instead of a
 * full TextWatcher.
 */
package com.rallator.android.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class ExtendClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface AfterTextChangedListener {
        fun afterTextChanged(s: Editable)
    }

    fun setAfterTextChanged(l: AfterTextChangedListener) {
        // Each call adds another watcher, so listeners from earlier calls stay attached and all of
        // them run on every edit.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) = l.afterTextChanged(s)
        })
    }
}
