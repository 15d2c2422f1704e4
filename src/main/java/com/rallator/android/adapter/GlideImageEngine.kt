package com.rallator.android.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.a.a_2

class GlideImageEngine : a_2 {
    /**
     * Square request: i is both width and height, then center-cropped.
     */
    override fun a(context: Context, i: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        Glide.with(context).c().a(uri)
            .apply(RequestOptions().override(i, i).placeholder(placeholder).centerCrop()).a(imageView)

    }

    /**
     * Same request as the method above; keep the two in step.
     */
    override fun b(context: Context, i: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        Glide.with(context).c().a(uri)
            .apply(RequestOptions().override(i, i).placeholder(placeholder).centerCrop()).a(imageView)
    }

    /**
     * Size i by i1, fitted inside the bounds, at high priority.
     */
    override fun a(context: Context, i: Int, i1: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context).a(uri)
            .apply(RequestOptions().override(i, i1).priority(Priority.HIGH).fitCenter())
            .a(imageView)
    }

    override fun b(context: Context, i: Int, i1: Int, imageView: ImageView, uri: Uri) {

        // Same options as the method above, but the chain starts from f() rather than a(uri)
        // directly.
        Glide.with(context).f().a(uri)
            .apply(RequestOptions().override(i, i1).priority(Priority.HIGH).fitCenter())
            .a(imageView)

    }

    override fun a(): Boolean {
        return true
    }
}
