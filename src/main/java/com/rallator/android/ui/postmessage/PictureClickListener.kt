package com.rallator.android.ui.postmessage

import android.view.View
import c.a.a.a.a.l
import com.blankj.utilcode.util.KeyboardUtils
import com.previewlibrary.GPreviewBuilder
import com.rallator.android.bean.NineGridImageBean

internal class PictureClickListener(private val activity: PostMessageActivity) : l.d_2 {
    override fun a(adapter: l<*, *>, view: View, position: Int) {
        val data = adapter.i(position) as NineGridImageBean
        // The "add" tile opens the picker; any other tile opens a preview.
        if (data.url == "add") {
            KeyboardUtils.hideSoftInput(activity)
            PostMessageActivity.pickPictures(activity)
        } else {
            // Dropping "add" keeps positions aligned only because that tile, when present, is
            // always last.
            val list = (adapter.i() as List<NineGridImageBean>)
                .filter { b -> b.url != "add" }
            PostMessageActivity.updatePictures(activity, list)
            KeyboardUtils.hideSoftInput(activity)
            GPreviewBuilder.a(activity).a(list).a(position).a(GPreviewBuilder.IndicatorType.Number).a()
        }
    }
}
