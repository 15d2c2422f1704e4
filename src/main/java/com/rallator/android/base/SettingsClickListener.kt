/*
 * Snackbar action that opens the system settings screen from the given activity, so the user can
 * restore connectivity.
 */
package com.rallator.android.base

import android.content.Intent
import android.provider.Settings
import android.view.View

internal class SettingsClickListener(private val activity: BaseActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}
