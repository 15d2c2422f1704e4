/*
 * ViewGroup that lays pictures out in a three-column grid. setImagesData makes one ImageView per
 * item and asks the adapter to load each; onMeasure derives the cell size and height from the
 * child count, and onLayout places cells row by row. The adapter must be set before setImagesData,
 * since images are loaded and clicks routed only through it.
 */
package com.rallator.android.ninegridimgeview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils

/**
 * Up to 9 pictures in rows of 3; a single picture is shown at singleImgSize.
 */
class NineGridImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    private val gap = SizeUtils.dp2px(5f)
    private var singleImgSize = 0
    private var cellSize = 0
    private var adapter: NineGridImageViewAdapter<Any?>? = null

    fun setSingleImgSize(size: Int) {
        singleImgSize = size
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> setAdapter(adapter: NineGridImageViewAdapter<T>) {
        this.adapter = adapter as NineGridImageViewAdapter<Any?>
    }

    fun <T> setImagesData(list: List<T>?) {
        removeAllViews()
        // Only the first nine items are kept, copied into a fresh list; a null list gives no
        // pictures.
        val data = ArrayList<Any?>(list.orEmpty().take(9))
        data.forEachIndexed { index, item ->
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The click hands the adapter the tapped index and the same copied list, so the index
            // matches the list.
            imageView.setOnClickListener { adapter?.onItemImageClick(context, imageView, index, data) }
            addView(imageView)
            adapter?.onDisplayImage(context, imageView, item)
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val count = childCount
        // Example with width 320, no padding and a gap of 10 px: each cell is (320 - 20) / 3 =
        // 100. A single picture uses singleImgSize only when that is above zero.
        cellSize = if (count == 1 && singleImgSize > 0) singleImgSize else (width - paddingLeft - paddingRight - 2 * gap) / 3
        val rows = (count + 2) / 3
        val spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY)
        for (i in 0 until count) getChildAt(i).measure(spec, spec)
        // Example: five pictures give (5 + 2) / 3 = 2 rows and 2 * 100 + 10 = 210 px. With no
        // pictures the height is 0.
        val height = if (rows == 0) 0 else rows * cellSize + (rows - 1) * gap + paddingTop + paddingBottom
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            // Example: with cell 100 and gap 10, picture 4 sits in column 1 of row 1, at left 110
            // and top 110.
            val left = paddingLeft + (i % 3) * (cellSize + gap)
            val top = paddingTop + (i / 3) * (cellSize + gap)
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize)
        }
    }
}
