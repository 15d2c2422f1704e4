/*
 * Handles taps on the comment, like and share views inside a topic list row, reading the row's
 * HomeTopicRes from the adapter by position. Comment taps go to the fragment's jump. Like taps
 * flip the item's state in place, redraw the view and report to the fragment. Share taps build a
 * web share and open a share panel.
 */
package com.rallator.android.ui.home

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter

import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.rallator.android.R
import com.rallator.android.bean.response.HomeTopicRes

class TopicChildClickListener(private val fragment: HomeFragment) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as HomeTopicRes

        val resId = view.id

        val id = item.topicRefId

        when (resId) {

            R.id.tv_comment -> fragment.jump(item)

            R.id.tv_like -> {

                // The item is changed before the view is redrawn, so a rebound row keeps the new
                // state; e.g. liked false with likeNum 3 becomes liked true with likeNum 4.
                item.liked = !item.liked
                item.likeNum = if (item.liked) item.likeNum + 1 else item.likeNum - 1
                view as TextView

                // A count of zero shows the text label instead of a number.
                view.text = if (item.likeNum == 0) "点赞" else item.likeNum.toString()
                fragment.setLikeDrawable(view, item.liked)

                // clickLike is skipped when topicRefId is null or blank, but the local toggle
                // above still stands.
                if (id != null && id.isNotBlank()) {
                    fragment.clickLike(item.liked, id)
                }
            }

            R.id.tv_share -> {

                val web =
                    com.umeng.socialize.media.UMWeb(fragment.getPostUrl(id))

                // A single space is used when the title is null, and likewise for the content
                // below.
                web.setTitle(item.title?:" ")//标题

                web.setThumb(
                    UMImage(
                        fragment.requireActivity(),
                        R.mipmap.ic_launcher
                    )
                )//缩略图

                //描述
                web.setDescription(item.content?:" ")

                // The panel offers only the two listed targets; ShareCallback receives the item
                // and the tapped view.
                ShareAction(fragment.requireActivity())
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(ShareCallback(item, view))
                    .open()
            }
        }
    }

}
