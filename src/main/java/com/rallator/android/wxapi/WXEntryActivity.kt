/*
 * Receives WeChat SDK callbacks. The shared IWXAPI from UmInfoApplication parses each incoming
 * intent and calls onReq or onResp on this activity. A granted SendAuth response sends its code to
 * LoginActivity, and every response closes this screen.
 */
package com.rallator.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.ui.login.LoginActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat answers here; a granted sign-in hands its code to the open login screen (its onNewIntent).
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UmInfoApplication.instance.mWxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the latest intent.
        setIntent(intent)
        UmInfoApplication.instance.mWxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // CLEAR_TOP with SINGLE_TOP reuses a running LoginActivity and removes activities
            // above it, so the code arrives in its onNewIntent rather than in a new instance.
            startActivity(Intent(this, LoginActivity::class.java).putExtra("code", resp.code)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        // Finishes on every response, including cancelled or denied ones, so this screen never
        // stays open.
        finish()
    }
}
