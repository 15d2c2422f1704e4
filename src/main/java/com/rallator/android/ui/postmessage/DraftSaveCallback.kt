/*
 * Saves the current title, body and picture paths as a draft, then closes the screen. The draft is
 * a PostMessageBean serialized with Gson under the "postmessagecache" key. It goes into an SPUtils
 * store named by the user's token, the same entry that ExitConfirmCallback blanks.
 */
package com.rallator.android.ui.postmessage

import android.app.Dialog
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.bean.PostMessageBean
import com.rallator.android.listener.HandleDialogListener

internal class DraftSaveCallback(private val activity: PostMessageActivity) : HandleDialogListener {
    override fun handle(dialog: Dialog?, result: String) {
        val title: String = PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_title).text.toString()
        val content: String = PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_content).text.toString()
        // The !! throws if the pictures LiveData or its value is null.
        val list: ArrayList<String> = PostMessageActivity.getViewModel(activity).pictures?.value!!
        val cache = PostMessageBean(title, content, list)
        // The draft is saved before finish, so it is written even though the activity then closes.
        SPUtils.getInstance(UmInfoApplication.instance.token).put("postmessagecache", Gson().toJson(cache))
        ToastUtils.showShort("保留成功")
        activity.finish()
    }
}
