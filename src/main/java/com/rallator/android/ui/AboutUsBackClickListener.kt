/*
 * Sends the toolbar's navigation click to the owning AboutUsActivity's back handling.
 */
package com.rallator.android.ui

import android.view.View

class AboutUsBackClickListener(private val activity: AboutUsActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
