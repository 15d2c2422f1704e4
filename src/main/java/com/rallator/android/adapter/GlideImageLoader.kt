package com.rallator.android.adapter

import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.q
import com.bumptech.glide.request.RequestOptions
import com.rallator.android.R

class GlideImageLoader : com.previewlibrary.a.a_2 {

    override fun a(
        context: Fragment,
        path: String,
        imageView: ImageView,
        simpleTarget: com.previewlibrary.a.b_2
    ) {
        // Glide.with(Fragment) ties this request to that fragment's lifecycle.
        val builder = Glide.with(context)
            .f()
            .load(path)
        // The disk cache option and dontAnimate apply only here, not to the second loader.
        val options = RequestOptions()
            .diskCacheStrategy(q.d) //加载GIF 设置缓存
            .error(R.drawable.img_news_placeholder_n)
            .dontAnimate()
        // GifLoadListener's type must match this f() chain's resource type.
        builder.apply(options).b(GifLoadListener(simpleTarget)).a(imageView)
    }


    override fun b(
        context: Fragment,
        path: String,
        imageView: ImageView,
        simpleTarget: com.previewlibrary.a.b_2
    ) {
        val builder = Glide.with(context)
            .c()
            .load(path)
        // Only an error image is set here.
        val options = RequestOptions().error(R.drawable.img_news_placeholder_n)
        builder.apply(options).b(BitmapLoadListener(simpleTarget)).a(imageView)
    }


    /**
     * Clears the in-memory cache only; the disk cache is untouched.
     */
    override fun a(context: Context) {
        //清理图片内存缓存
        Glide.get(context).clearMemory()
    }

    override fun a(context: Fragment) {
        Glide.with(context).a()
    }
}
