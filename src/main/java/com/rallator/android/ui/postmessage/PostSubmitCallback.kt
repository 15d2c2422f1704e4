package com.rallator.android.ui.postmessage

import android.app.Dialog
import android.widget.EditText
import com.rallator.android.R
import com.rallator.android.listener.HandleDialogListener

internal class PostSubmitCallback(private val owner: PublishClickListener) : HandleDialogListener {
    override fun handle(dialog: Dialog?, result: String) {
        val activity = owner.activity
        val viewModel = PostMessageActivity.getViewModel(activity)
        // The !! throws if pictures was never set. Any picture takes the upload path; with none,
        // postTopic gets an empty string as its last argument.
        val pictureList = viewModel.pictures?.value!!
        if (pictureList.isNotEmpty()) {
            viewModel.uploadImagesAndPost(activity,
                PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_title).text.toString(),
                PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_content).text.toString())
        } else {
            viewModel.postTopic(activity,
                PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_title).text.toString(),
                PostMessageActivity.getHeader(activity).findViewById<EditText>(R.id.et_content).text.toString(),
                "")
        }
    }
}
