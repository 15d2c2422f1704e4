/*
 * Relays the success or failure of a Glide GIF request to a MySimpleTarget; the failure path
 * passes null instead of the exception.
 */
package com.rallator.android.adapter

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.previewlibrary.loader.MySimpleTarget

class GifLoadListener(private val target: MySimpleTarget) : RequestListener<GifDrawable> {


    override fun onLoadFailed(e: GlideException?, model: Any?, requestTarget: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
        // Returning false in either callback leaves Glide's normal handling in place, such as
        // showing the error drawable or the loaded GIF.
        target.onLoadFailed(null)
        return false
    }

    override fun onResourceReady(resource: GifDrawable?, model: Any?, requestTarget: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        target.onResourceReady()
        return false
    }
}
