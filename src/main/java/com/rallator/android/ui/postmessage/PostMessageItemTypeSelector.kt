/*
 * Picks a grid item's view type: 0 for the add-tile placeholder URL, and 1 for every other picture
 * entry.
 */
package com.rallator.android.ui.postmessage

import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.rallator.android.bean.NineGridImageBean

class PostMessageItemTypeSelector : MultiTypeDelegate<NineGridImageBean>() {

    override fun getItemType(data: NineGridImageBean): Int {

        return when (data.url) {
            PostMessageActivity.ADD_PLACEHOLDER -> 0
            else -> 1
        }
    }
}
