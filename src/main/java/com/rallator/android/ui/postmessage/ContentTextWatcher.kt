/*
 * Keeps the post body within 500 characters and keeps the publish action in step with the two
 * input fields. Both callbacks read the fields from the activity's header view rather than from
 * their arguments. onTextChanged cuts the text back to 500 and restores the cursor.
 * afterTextChanged then enables or disables the toolbar action and warns when the text it sees is
 * still too long.
 */
package com.rallator.android.ui.postmessage

import android.graphics.Color
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.rallator.android.R

internal class ContentTextWatcher(private val activity: PostMessageActivity) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val et_title = PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_title)
            val et_content = PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_content)
            // The title and the body are both checked here, so typing in either field that uses
            // this watcher can switch the action back on.
            val tv_right = activity.findViewById<TextView>(R.id.toolbar_action_right)
            // 标题和内容都为空时禁用发布按钮
            if (et_title.text.toString().isBlank() && et_content.text.toString().isBlank()) {
                tv_right.isEnabled = false
                tv_right.setTextColor(Color.parseColor("#99FFFFFF"))
            } else {
                tv_right.isEnabled = true
                tv_right.setTextColor(Color.parseColor("#FFFFFF"))
            }
            // This checks s, the Editable passed to this callback, rather than a fresh read of
            // et_content.
            if ((s?.length ?: 0) > 500) {
                ToastUtils.showShort("内容不能超过500字")
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * Replacing the text here fires the watcher again, but that second pass sees exactly 500
         * characters and does nothing.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val editable = PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_content).text
            val len = editable.length
            if (len > 500) {
                // The cursor end is saved before setText, because the old Editable is replaced.
                val selEndIndex = Selection.getSelectionEnd(editable)
                val str = editable.toString()
                //截取新字符串
                val newStr = str.substring(0, 500)
                PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_content).setText(newStr)
                val newEditable = PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_content).text

                //新字符串的长度
                val newLen = newEditable.length
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    val editable = newEditable
                    //新字符串的长度
                    val newSelEndIndex = editable.length
                    //新光标对象
                    Selection.setSelection(editable, newSelEndIndex)
                } else {
                    Selection.setSelection(newEditable, selEndIndex)
                }
            }
        }

    }
