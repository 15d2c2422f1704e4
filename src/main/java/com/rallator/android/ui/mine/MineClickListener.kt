/*
 * Routes clicks on the Mine screen's login, settings and about-us buttons by view id; any other
 * id, or a null view, does nothing.
 */
package com.rallator.android.ui.mine

import android.content.Intent
import android.view.View
import com.rallator.android.R
import com.rallator.android.ui.AboutUsActivity

class MineClickListener(val fragment: MineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                fragment.toLogin(request = false, enable = true, loginCallback = null)
            }
            R.id.btn_setting -> {
                // Settings goes through toLogin with an OpenSettingsCallback, whose action opens
                // SettingsActivity.
                fragment.toLogin(request = true, enable = true, loginCallback = OpenSettingsCallback(this))

            }
            R.id.btn_aboutus -> {
                fragment.startActivity(Intent(fragment.activity, AboutUsActivity::class.java))

            }
        }
    }
}
