/*
 * A tap on a guide page exits only from the last page (index 2). It stores isFirstOpen = false,
 * opens MainActivity and finishes the guide, the same steps GuideHandler takes after its delay.
 */
package com.rallator.android.ui

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.SPUtils

class GuideClickListener(private val activity: GuideActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (activity.currentPosition == 2) {
            SPUtils.getInstance().put("isFirstOpen", false)
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }
}
