/*
 * Opens a two-button confirmation dialog when the logout button is clicked; confirming goes to
 * LogoutConfirmListener, which performs the logout.
 */
package com.rallator.android.ui

import android.view.View
import com.rallator.android.R
import com.rallator.android.util.DialogUtils

internal class SettingsLogoutClickListener(val activity: SettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicks from any other view id, or a null view, do nothing.
        when (v?.id) {
            R.id.btn_logout -> {
                DialogUtils.showCustomDialog(
                    activity,
                    "您确定要退出登录吗？",
                    "确定",
                    LogoutConfirmListener(this),
                    "再想想",
                    null
                )
            }

        }
    }
}
