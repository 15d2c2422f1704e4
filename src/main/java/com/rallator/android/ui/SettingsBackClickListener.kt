/*
 * Click handler that treats a tap on its view like a system back press.
 */
package com.rallator.android.ui

import android.view.View

internal class SettingsBackClickListener(val activity: SettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
