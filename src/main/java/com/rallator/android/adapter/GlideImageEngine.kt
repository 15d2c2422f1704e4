/*
 * Lets the media picker draw its images through Glide. Thumbnails are square center-crops and full
 * images are fitted inside the given bounds at high priority, with GIFs animated only in the full
 * view.
 */
package com.rallator.android.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

class GlideImageEngine : ImageEngine {
    override fun loadThumbnail(context: Context, i: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        // Decodes to an i by i square and center-crops it, so every grid cell gets the same size
        // whatever the source's aspect ratio.
        Glide.with(context).asBitmap().load(uri)
            .apply(RequestOptions().override(i, i).placeholder(placeholder).centerCrop()).into(imageView)

    }

    override fun loadGifThumbnail(context: Context, i: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
        // asBitmap decodes only a still frame, so GIF thumbnails do not animate in the grid.
        Glide.with(context).asBitmap().load(uri)
            .apply(RequestOptions().override(i, i).placeholder(placeholder).centerCrop()).into(imageView)
    }

    override fun loadImage(context: Context, i: Int, i1: Int, imageView: ImageView, uri: Uri) {
        // fitCenter keeps the whole image within i by i1 without cropping, and HIGH priority puts
        // it ahead of queued thumbnail loads.
        Glide.with(context).load(uri)
            .apply(RequestOptions().override(i, i1).priority(Priority.HIGH).fitCenter())
            .into(imageView)
    }

    override fun loadGifImage(context: Context, i: Int, i1: Int, imageView: ImageView, uri: Uri) {

        // Same options as the method above, but the chain starts from asGif() rather than load(uri)
        // directly.
        Glide.with(context).asGif().load(uri)
            .apply(RequestOptions().override(i, i1).priority(Priority.HIGH).fitCenter())
            .into(imageView)

    }

    override fun supportAnimatedGif(): Boolean {
        // Returning true tells the picker that animated GIFs can be shown, so loadGifImage is used
        // for them.
        return true
    }
}
