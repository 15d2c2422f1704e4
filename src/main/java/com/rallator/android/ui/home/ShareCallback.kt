/*
 * Share listener for one topic: when sharing starts it increments the topic's share count and
 * shows it in shareCountView. The result, cancel and error callbacks do nothing.
 */
package com.rallator.android.ui.home

import android.view.View
import android.widget.TextView
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.rallator.android.bean.response.HomeTopicRes

class ShareCallback(private val topic: HomeTopicRes, private val shareCountView: View?) : UMShareListener {
    override fun onResult(media: SHARE_MEDIA?) {}

    override fun onCancel(media: SHARE_MEDIA?) {}

    override fun onError(media: SHARE_MEDIA?, error: Throwable?) {}

    override fun onStart(media: SHARE_MEDIA?) {
        // The count is increased before display, and shareCountView must be a non-null TextView
        // for the cast to succeed.
        topic.share += 1
        (shareCountView as TextView).text = if (topic.share == 0) "分享" else topic.share.toString()
    }
}
