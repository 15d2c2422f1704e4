/*
 * Callbacks for NineGridImageView: onDisplayImage must load each picture; onItemImageClick is
 * optional and does nothing by default.
 */
package com.rallator.android.ninegridimgeview

import android.content.Context
import android.widget.ImageView

abstract class NineGridImageViewAdapter<T> {

    abstract fun onDisplayImage(context: Context, imageView: ImageView, t: T?)

    open fun onItemImageClick(context: Context?, imageView: ImageView?, index: Int, list: MutableList<T>?) {}
}
