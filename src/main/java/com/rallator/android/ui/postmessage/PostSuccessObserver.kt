/*
 * Handles any change of the post result, whatever its Boolean value. It shows a toast, clears the
 * token-scoped draft, sets RESULT_OK and closes the activity.
 */
package com.rallator.android.ui.postmessage

import android.app.Activity
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallator.android.application.UmInfoApplication

class PostSuccessObserver(private val activity: PostMessageActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        ToastUtils.showShort("发帖成功")
        // initData treats a blank string as having no draft to restore.
        SPUtils.getInstance(UmInfoApplication.instance.token).put("postmessagecache", "")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
