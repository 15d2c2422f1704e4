/*
 * Finishes the given LoginCodeActivity on every click, ignoring which view fired.
 */
package com.rallator.android.ui.login

import android.view.View

/**
 * 关闭当前页面
 */
class BackClickListener(private val activity: LoginCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
