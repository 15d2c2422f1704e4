package com.rallator.android.adapter

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.c.d.c_2
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.a.r
import com.bumptech.glide.request.g
import com.previewlibrary.a.b_2

class GifLoadListener(private val target: b_2) : g<c_2> {


    /**
     * On failure target gets null; the exception and model are dropped.
     */
    override fun a(e: GlideException?, model: Any?, requestTarget: r<c_2>?, isFirstResource: Boolean): Boolean {
        target.a(null)
        return false
    }

    /**
     * The loaded resource is not handed to target.
     */
    override fun a(resource: c_2?, model: Any?, requestTarget: r<c_2>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        target.a()
        return false
    }
}
