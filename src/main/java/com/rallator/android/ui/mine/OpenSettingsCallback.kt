package com.rallator.android.ui.mine

import android.content.Intent
import com.rallator.android.listener.LoginCallback
import com.rallator.android.ui.SettingsActivity

class OpenSettingsCallback(private val clickListener: MineClickListener) : LoginCallback {
    /**
     * Opens SettingsActivity each time action is called, started from the owning fragment.
     */
    override fun action() {
        clickListener.fragment.startActivity(Intent(clickListener.fragment.activity, SettingsActivity::class.java))
    }
}
