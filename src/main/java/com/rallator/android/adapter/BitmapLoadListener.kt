package com.rallator.android.adapter

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.a.r
import com.bumptech.glide.request.g
import com.previewlibrary.a.b_2

/**
 * Mirrors GifLoadListener, typed for Bitmap; keep both listeners' callbacks in step.
 */
class BitmapLoadListener(private val target: b_2) : g<Bitmap> {

    override fun a(
        resource: Bitmap?,
        model: Any?,
        requestTarget: r<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        target.a()
        return false
    }

    override fun a(
        e: GlideException?,
        model: Any?,
        requestTarget: r<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        // The GlideException is dropped; target only receives null.
        target.a(null)
        return false
    }
}
