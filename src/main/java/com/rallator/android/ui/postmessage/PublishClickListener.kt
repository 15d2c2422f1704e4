/*
 * Shows a publish confirmation dialog and passes a PostSubmitCallback. That callback reads the
 * activity through this listener's public activity property.
 */
package com.rallator.android.ui.postmessage

import android.view.View
import com.rallator.android.util.DialogUtils

internal class PublishClickListener(val activity: PostMessageActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtils.showCustomDialog(activity
            , "您确定要发布帖子吗?"
            , "继续编辑"
            , null
            , "确定发布"
            , PostSubmitCallback(this))
    }
}
