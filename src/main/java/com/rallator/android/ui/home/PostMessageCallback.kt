/*
 * Login callback that starts PostMessageActivity from the home fragment's activity and waits for a
 * result under request code 998.
 */
package com.rallator.android.ui.home

import android.content.Intent

import com.rallator.android.listener.LoginCallback
import com.rallator.android.ui.postmessage.PostMessageActivity

class PostMessageCallback(private val listener: LoginClickListener) :
    LoginCallback {

    override fun action() {
        // The fragment launches it rather than its activity, so the result with code 998 comes
        // back to the fragment's onActivityResult.
        listener.fragment.startActivityForResult(
            Intent(listener.fragment.activity, PostMessageActivity::class.java)
            , 998)
    }
}
