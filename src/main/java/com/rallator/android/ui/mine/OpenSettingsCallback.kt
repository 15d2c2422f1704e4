package com.rallator.android.ui.mine

import android.content.Intent
import com.rallator.android.listener.LoginCallback
import com.rallator.android.ui.SettingsActivity

class OpenSettingsCallback(private val clickListener: MineClickListener) : LoginCallback {
    /**
     * Opens SettingsActivity each time needlogin is called, started from the owning fragment.
     */
    override fun needlogin() {
        clickListener.fragment.startActivity(Intent(clickListener.fragment.p(), SettingsActivity::class.java))
    }
}
