/*
 * Handles taps on the picture grid. The "add" tile opens the picker. Any other tile opens a
 * numbered full-screen preview of the real pictures, with the keyboard hidden first.
 */
package com.rallator.android.ui.postmessage

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.KeyboardUtils
import com.previewlibrary.GPreviewBuilder
import com.rallator.android.bean.NineGridImageBean

internal class PictureClickListener(private val activity: PostMessageActivity) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = adapter.getItem(position) as NineGridImageBean
        // "add" is a sentinel url for the add-more tile, not a real picture path.
        if (data.url == "add") {
            KeyboardUtils.hideSoftInput(activity)
            PostMessageActivity.pickPictures(activity)
        } else {
            val list = (adapter.data as List<NineGridImageBean>)
                .filter { b -> b.url != "add" }
            PostMessageActivity.updatePictures(activity, list)
            KeyboardUtils.hideSoftInput(activity)
            // The adapter position is used on the filtered list. It lines up only while the add
            // tile sits after the pictures, as PictureRemoveListener builds the grid.
            GPreviewBuilder.from(activity).setData(list).setCurrentIndex(position).setType(GPreviewBuilder.IndicatorType.Number).start()
        }
    }
}
