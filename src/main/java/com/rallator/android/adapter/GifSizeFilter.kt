/*
 * Rejects GIFs in the media picker whose pixel size is below a minimum or whose file size is above
 * a maximum. Other types pass, because needFiltering only lets types from constraintTypes through.
 */
package com.rallator.android.adapter

import android.content.Context
import com.rallator.android.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.entity.IncapableCause

class GifSizeFilter(private val minWidth: Int, private val minHeight: Int, private val maxSize: Int) :
    Filter() {
    override fun constraintTypes(): Set<MimeType> {
        return object : HashSet<MimeType>() {

            init {
                // GIF is the only type added, so this filter never checks other media.
                add(MimeType.GIF)
            }
        }
    }

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (!needFiltering(context, item)) {
            return null
        }
        // Reads the image bounds from the content URI; x is the width and y is the height.
        val size = PhotoMetadataUtils.getBitmapBound(context.contentResolver, item.getContentUri())
        // 尺寸过小或文件过大时返回错误原因
        if (size.x < minWidth || size.y < minHeight || item.size > maxSize) {
            // The failure is shown as a dialog, and maxSize is converted from bytes to megabytes
            // for the message.
            return IncapableCause(
                IncapableCause.DIALOG, context.getString(
                    R.string.error_gif,
                    minWidth,
                    PhotoMetadataUtils.getSizeInMB(maxSize.toLong()).toString()
                )
            )
        }
        // null is returned both here and when needFiltering(context, item) fails; no error object is built.
        return null
    }


}
