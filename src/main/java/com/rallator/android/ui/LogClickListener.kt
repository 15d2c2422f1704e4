/*
 * Click handler that only writes a fixed debug log line. One shared instance serves all callers.
 */
package com.rallator.android.ui

import android.view.View
import com.blankj.utilcode.util.LogUtils

class LogClickListener : View.OnClickListener {

    companion object {
        val instance = LogClickListener()
    }

    override fun onClick(v: View) {
        LogUtils.dTag("testtest", "setOnClickListener")
    }
}
