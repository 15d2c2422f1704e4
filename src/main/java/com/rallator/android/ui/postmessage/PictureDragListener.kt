package com.rallator.android.ui.postmessage

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import c.a.a.a.a.c.d_2
import com.blankj.utilcode.util.SizeUtils
import com.rallator.android.R
import com.rallator.android.customview.ShadowLayout

internal class PictureDragListener(private val activity: PostMessageActivity) : d_2 {
    override fun b(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        // The position is offset by the value of p(), or 0 with no adapter, before the view is
        // looked up.
        val headerLayoutCount = PostMessageActivity.getPostMessageAdapter(activity)?.p() ?: 0
        val shadowLayout = PostMessageActivity.getPostMessageAdapter(activity)?.a(activity.findViewById<RecyclerView>(R.id.recyclerview), position + headerLayoutCount, R.id.shadowlayout) as? ShadowLayout
        // This callback adds a 5dp shadow, and a(viewHolder, position) removes it.
        shadowLayout?.updateShadow(true, Color.parseColor("#44dcdcdc"), SizeUtils.dp2px(5f).toFloat())
    }

    override fun a(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {

    }

    override fun a(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val headerLayoutCount = PostMessageActivity.getPostMessageAdapter(activity)?.p() ?: 0
        (PostMessageActivity.getPostMessageAdapter(activity)?.a(activity.findViewById<RecyclerView>(
            R.id.recyclerview), position
                + headerLayoutCount, R.id.shadowlayout) as? ShadowLayout)?.updateShadow(false, 0, 0f)
        val pictures = PostMessageActivity.getViewModel(activity).pictures?.value!!
        // The view model's list is rebuilt in the adapter's current order, so the saved order
        // follows the rearranged grid. The "add" tile is never copied in.
        pictures.clear()
        PostMessageActivity.getPostMessageAdapter(activity)?.let {
            it.i()?.forEach { b ->
                if (b.url != "add") {
                    pictures.add(b.url)
                }
            }
        }
    }
}
