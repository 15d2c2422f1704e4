package com.rallator.android.adapter

import android.content.Context
import com.rallator.android.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.b.a_2
import com.zhihu.matisse.c.c.d_2
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.entity.c_2

class GifSizeFilter(private val minWidth: Int, private val minHeight: Int, private val maxSize: Int) :
    a_2() {
    /**
     * The returned set holds GIF only.
     */
    override fun a(): Set<MimeType> {
        return object : HashSet<MimeType>() {

            init {
                add(MimeType.GIF)
            }
        }
    }

    override fun a(context: Context, item: Item): c_2? {
        if (!b(context, item)) {
            return null
        }
        val size = d_2.a(context.contentResolver, item.a())
        // 尺寸过小或文件过大时返回错误原因
        if (size.x < minWidth || size.y < minHeight || item.f > maxSize) {
            // The message shows minWidth and maxSize but not minHeight, though height is checked
            // too.
            return c_2(
                1, context.getString(
                    R.string.error_gif,
                    minWidth,
                    d_2.a(maxSize).toString()
                )
            )
        }
        // null is returned both here and when b(context, item) fails; no error object is built.
        return null
    }


}
