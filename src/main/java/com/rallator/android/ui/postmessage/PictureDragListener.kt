/*
 * Gives a dragged picture tile a shadow while it moves, then syncs the stored picture order after
 * the drop. Both drag callbacks find the tile's ShadowLayout through the adapter. After the drop,
 * the view model's picture list is rebuilt in the adapter's new order.
 */
package com.rallator.android.ui.postmessage

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.blankj.utilcode.util.SizeUtils
import com.rallator.android.R
import com.rallator.android.customview.ShadowLayout

internal class PictureDragListener(private val activity: PostMessageActivity) : OnItemDragListener {
    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        // The position is offset by headerLayoutCount, or 0 with no adapter, before the view is
        // looked up.
        val headerLayoutCount = PostMessageActivity.getPostMessageAdapter(activity)?.headerLayoutCount ?: 0
        val shadowLayout = PostMessageActivity.getPostMessageAdapter(activity)?.getViewByPosition(activity.findViewById<RecyclerView>(R.id.recyclerview), position + headerLayoutCount, R.id.shadowlayout) as? ShadowLayout
        // This callback adds a 5dp shadow, and onItemDragEnd removes it.
        shadowLayout?.updateShadow(true, Color.parseColor("#44dcdcdc"), SizeUtils.dp2px(5f).toFloat())
    }

    /**
     * No work is done mid-drag, because the order is read once when the drag ends.
     */
    override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {

    }

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        // The same header offset as at drag start is used, so the shadow is cleared on the tile
        // that now holds the dropped item.
        val headerLayoutCount = PostMessageActivity.getPostMessageAdapter(activity)?.headerLayoutCount ?: 0
        (PostMessageActivity.getPostMessageAdapter(activity)?.getViewByPosition(activity.findViewById<RecyclerView>(
            R.id.recyclerview), position
                + headerLayoutCount, R.id.shadowlayout) as? ShadowLayout)?.updateShadow(false, 0, 0f)
        // The list object held by the LiveData is cleared and refilled in place, so no new value
        // is posted. The !! throws if it is null.
        val pictures = PostMessageActivity.getViewModel(activity).pictures?.value!!
        pictures.clear()
        PostMessageActivity.getPostMessageAdapter(activity)?.let {
            it.data?.forEach { b ->
                if (b.url != "add") {
                    pictures.add(b.url)
                }
            }
        }
    }
}
