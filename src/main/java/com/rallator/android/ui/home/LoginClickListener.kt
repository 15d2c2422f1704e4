/*
 * On click, calls the fragment's login step with both flags true, passing a callback that opens
 * PostMessageActivity.
 */
package com.rallator.android.ui.home

import android.view.View

class LoginClickListener(val fragment: HomeFragment) : View.OnClickListener {

    override fun onClick(v: View?) {

        fragment.toLogin(true, true, PostMessageCallback(this))

    }

}
