/*
 * Forwards any click on the view it is attached to to the activity's onBackPressed.
 */
package com.rallator.android.ui.postmessage

import android.view.View

internal class BackClickListener(private val activity: PostMessageActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
