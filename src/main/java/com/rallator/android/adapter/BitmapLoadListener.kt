/*
 * Forwards the result of a Glide bitmap request to a MySimpleTarget: success calls its
 * onResourceReady, and failure calls onLoadFailed with null, so the GlideException is dropped.
 */
package com.rallator.android.adapter

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.previewlibrary.loader.MySimpleTarget

class BitmapLoadListener(private val target: MySimpleTarget) : RequestListener<Bitmap> {

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        requestTarget: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        target.onResourceReady()
        // Returning false lets Glide go on and deliver the bitmap to the request's own target, so
        // this listener only reports status.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        requestTarget: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        target.onLoadFailed(null)
        return false
    }
}
