/*
 * Click handler that closes the web view screen by finishing its activity.
 */
package com.rallator.android.ui

import android.view.View

internal class WebViewCloseClickListener(val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
