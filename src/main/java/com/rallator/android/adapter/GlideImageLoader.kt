/*
 * Loads images for the preview library through Glide, bound to a Fragment's lifecycle. GIF and
 * bitmap requests each attach a listener that reports completion to the library's MySimpleTarget,
 * and both fall back to the same error drawable.
 */
package com.rallator.android.adapter

import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.rallator.android.R

class GlideImageLoader : com.previewlibrary.loader.IZoomMediaLoader {

    override fun displayGifImage(
        context: Fragment,
        path: String,
        imageView: ImageView,
        simpleTarget: com.previewlibrary.loader.MySimpleTarget
    ) {
        val builder = Glide.with(context)
            .asGif()
            .load(path)
        // RESOURCE caches the decoded GIF data instead of the source bytes. dontAnimate stops a
        // crossfade from replacing the animated drawable.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE) //加载GIF 设置缓存
            .error(R.drawable.img_news_placeholder_n)
            .dontAnimate()
        // GifLoadListener's type must match this asGif() chain's resource type.
        builder.apply(options).listener(GifLoadListener(simpleTarget)).into(imageView)
    }


    override fun displayImage(
        context: Fragment,
        path: String,
        imageView: ImageView,
        simpleTarget: com.previewlibrary.loader.MySimpleTarget
    ) {
        val builder = Glide.with(context)
            .asBitmap()
            .load(path)
        // Bitmap loads keep Glide's default disk caching and only add the error drawable.
        val options = RequestOptions().error(R.drawable.img_news_placeholder_n)
        builder.apply(options).listener(BitmapLoadListener(simpleTarget)).into(imageView)
    }


    override fun clearMemory(context: Context) {
        //清理图片内存缓存
        Glide.get(context).clearMemory()
    }

    override fun onStop(context: Fragment) {
        // Pauses the requests tied to this fragment.
        Glide.with(context).onStop()
    }
}
