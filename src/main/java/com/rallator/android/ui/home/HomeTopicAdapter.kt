/*
 * Binds each topic post to an item_home row, covering the author's avatar and name, post time,
 * counts, title, content, an optional image grid and the like state. Clicks on the like, share and
 * comment views are registered with the base adapter, which forwards them to its child-click
 * listener. Every branch sets a view in both directions, because rows are recycled and would
 * otherwise keep an earlier post's state.
 */
package com.rallator.android.ui.home

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rallator.android.R
import com.rallator.android.bean.NineGridImageBean
import com.rallator.android.bean.response.HomeTopicRes
import com.rallator.android.customview.CustomEllipsisTextView
import com.rallator.android.ninegridimgeview.NineGridImageView
import com.rallator.android.util.ViewUtils

class HomeTopicAdapter(data: List<HomeTopicRes>?) : BaseQuickAdapter<HomeTopicRes, BaseViewHolder>(R.layout.item_home, data) {
    override fun convert(helper: BaseViewHolder, item: HomeTopicRes) {
        val user = item.user
        Glide.with(mContext).load(user?.avatarUrl)
                .apply(RequestOptions().placeholder(R.drawable.ic_home_user_n))
                .into(helper.getView(R.id.ic_icon) as ImageView)
        val nickname: String? = user?.nickname
        // Falls back to the phone number when there is no user or the nickname is null or blank;
        // for example, a nickname of "  " shows the phone number.
        val userName = if (user == null || nickname.isNullOrBlank()) {
            user?.phone
        } else {
            user?.nickname
        }
        helper.setText(R.id.tv_name, userName)
        helper.setText(R.id.tv_time, item.postTime)
        // A zero count shows the label text instead of the number.
        helper.setText(R.id.tv_like, if (item.likeNum == 0) "点赞" else item.likeNum.toString())
        helper.setText(R.id.tv_share, if (item.share == 0) "分享" else item.share.toString())
        helper.setText(R.id.tv_comment, if (item.commentNum == 0) "评论" else item.commentNum.toString())

        // Usable width is the screen width minus 30dp, and single images get 40% of it; for
        // example, 1080px minus 90px at 3x density gives 990, so 396px.
        val mScreenWidth = mContext.resources.displayMetrics.widthPixels - SizeUtils.dp2px(30f)

        val nineGridView = helper.getView(R.id.iv_content) as NineGridImageView
        val imageUrls = item.imageUrls
        if (imageUrls.isNullOrEmpty()) {
            nineGridView.visibility = View.GONE
        } else {
            nineGridView.visibility = View.VISIBLE
            nineGridView.setSingleImgSize((mScreenWidth * 0.4f).toInt())
            // A new grid adapter is made on each bind so its preview bounds come from this row's
            // grid.
            nineGridView.setAdapter(HomeImageGridAdapter(nineGridView))
            val dataList = ArrayList<NineGridImageBean>()
            for (url in imageUrls) {
                dataList.add(NineGridImageBean(url))
            }
            nineGridView.setImagesData(dataList)
        }

        if (TextUtils.isEmpty(item.title)) {
            // Passing false to setGone hides the title view when the title is null or empty.
            helper.setGone(R.id.tv_title, false)
        } else {
            helper.setGone(R.id.tv_title, true)
            helper.setText(R.id.tv_title, item.title)
        }
        // Double line breaks collapse to single ones; null content becomes empty text.
        val content = item.content?.replace("\n\n", "\n") ?: ""
        val contentTv = helper.getView(R.id.tv_content) as CustomEllipsisTextView
        contentTv.setEllipsisText(content, null)
        setLikeState(helper.getView(R.id.tv_like) as TextView?, item.liked)
        helper.addOnClickListener(R.id.tv_like)
        helper.addOnClickListener(R.id.tv_share)
        helper.addOnClickListener(R.id.tv_comment)
    }

    /**
     * Liked posts get orange text and the selected icon; all others get grey text and the normal
     * icon.
     */
    private fun setLikeState(tvLike: TextView?, liked: Boolean) {
        var likeDrawable: Drawable
        if (liked) {
            tvLike?.setTextColor(Color.parseColor("#FF8900"))
            likeDrawable = mContext.resources.getDrawable(R.drawable.ic_home_like_s)
        } else {
            tvLike?.setTextColor(Color.parseColor("#666666"))
            likeDrawable = mContext.resources.getDrawable(R.drawable.ic_home_like_n)
        }
        ViewUtils.setTextDrawable(tvLike, likeDrawable, null)
    }
}
