/*
 * Removes a picture when a child view of its tile is clicked, then rebuilds the grid from the view
 * model's remaining pictures.
 */
package com.rallator.android.ui.postmessage

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallator.android.bean.NineGridImageBean

internal class PictureRemoveListener(private val activity: PostMessageActivity) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = adapter.getItem(position) as NineGridImageBean
        if (data.url != "add") {  // 不能删除“+”
            val pictures = PostMessageActivity.getViewModel(activity).pictures
            // remove drops only the first entry equal to the url, so one of two duplicate paths
            // survives.
            pictures?.value!!.remove(data.url)
            val models: MutableList<NineGridImageBean> = mutableListOf()
            PostMessageActivity.getViewModel(activity).pictures?.value!!.forEach { v ->
                models.add(NineGridImageBean(v))
            }
            val maxSize: Int = PostMessageActivity.getMaxLength(activity)
            // For example, a limit of 9 with 8 pictures left adds the add tile back, while 9 would
            // leave it out.
            if (PostMessageActivity.getViewModel(activity).pictures?.value!!.size < maxSize) {
                models.add(NineGridImageBean("add"))    // 添加“继续添加”图片框
            }
            // setNewData replaces the whole grid instead of removing just one item.
            PostMessageActivity.getPostMessageAdapter(activity)?.setNewData(models)
        }
    }
}
