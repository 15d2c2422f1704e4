/*
 * Adapter for a nine-grid of images: Glide loads each URL with a placeholder, and tapping an image
 * opens a dot-indicator preview starting at that index. Before the preview opens, each child's
 * on-screen rectangle is copied into the matching bean so the preview can animate from it.
 */
package com.rallator.android.ui.home

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.previewlibrary.GPreviewBuilder
import com.rallator.android.R
import com.rallator.android.bean.NineGridImageBean
import com.rallator.android.ninegridimgeview.NineGridImageView
import com.rallator.android.ninegridimgeview.NineGridImageViewAdapter

/**
 * @param nineImageView 需要用点击动画效果就new HomeImageGridAdapter(mNineImageView)
 */

class HomeImageGridAdapter(private val nineImageView: NineGridImageView) : NineGridImageViewAdapter<NineGridImageBean>() {

    override fun onDisplayImage(context: Context, imageView: ImageView, t: NineGridImageBean?) {
        Glide.with(context).load(t?.url).apply(RequestOptions().placeholder(R.drawable.img_news_placeholder_n)).into(imageView)
    }

    override fun onItemImageClick(context: Context?, imageView: ImageView?, index: Int, list: MutableList<NineGridImageBean>?) {
        // A null list skips the preview entirely.
        if (list != null) {
            updateImageBounds(list)
            GPreviewBuilder.from(context as Activity)
                .setData(list)//图片list
                .setCurrentIndex(index)
                .setType(GPreviewBuilder.IndicatorType.Dot)//指示器类型
                .start()
        }
    }

    //保存下全局图片的rect坐标，需要预览时传入。（目前未监听图片位置改变）
    private fun updateImageBounds(list: List<NineGridImageBean>?) {
        // Child i is paired with list entry i; a missing child leaves an empty Rect as that
        // entry's bounds.
        for (i in 0 until nineImageView.childCount) {
            var imageView = nineImageView.getChildAt(i)
            var bounds = Rect()
            if (imageView != null) {
                (imageView as ImageView).getGlobalVisibleRect(bounds)
            }
            list?.get(i)?.mBounds = bounds
            // mUrl is copied from url so the preview reads the same address.
            list?.get(i)?.mUrl = list?.get(i)?.url
        }
    }
}
