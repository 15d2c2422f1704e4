/*
 * Base screen class that gives each subclass a main-thread coroutine scope tied to its lifetime, a
 * login gate, a double-press exit and a network warning. The scope's job is created in onCreate
 * and cancelled in onDestroy, so coroutines must not be launched from it before onCreate. Login
 * gating happens in two steps: toLogin stores a callback and starts LoginActivity, and
 * onActivityResult replays that callback once a token exists. The analytics session and the
 * connectivity snackbar are refreshed on each pause and resume.
 */
package com.rallator.android.base

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.snackbar.Snackbar
import com.umeng.analytics.MobclickAgent
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.listener.LoginCallback
import com.rallator.android.ui.login.LoginActivity
import com.rallator.android.util.ActivityStackManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity(), CoroutineScope {

    private lateinit var job: Job
    private var lastBackPressedTime: Long = 0

    private fun realExitApp() {
        ActivityStackManager.finishAllActivities()
        System.exit(0)
    }

    protected fun exitApp() {
        // Presses more than 2000 ms apart only show the toast and re-arm the timer. For example,
        // presses at 0 and 1500 ms exit the app, while presses at 0 and 2500 ms just show the
        // toast again.
        if (System.currentTimeMillis() - lastBackPressedTime > 2000) {
            ToastUtils.showShort("再按一次退出")
            lastBackPressedTime = System.currentTimeMillis()
        } else
            realExitApp()
    }

    protected fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(UmInfoApplication.instance.token)
    }

    companion object {
        protected const val LOGIN_REQUEST_CODE = 279
    }

    private var mLoginCallback: LoginCallback? = null
    /**
     * Returns whether a token existed at call time, and with gologin false it only performs that
     * check. When logged out, the callback is kept only if goon is true; otherwise the login
     * screen opens with nothing to resume.
     */
    fun toLogin(goon: Boolean, gologin: Boolean, loginCallback: LoginCallback?): Boolean {
        val loggedIn = !TextUtils.isEmpty(UmInfoApplication.instance.token)
        if (gologin) {
            if (!loggedIn) {
                if (goon)
                    mLoginCallback = loginCallback
                else
                    mLoginCallback = null
                startActivityForResult(Intent(this@BaseActivity, LoginActivity::class.java), LOGIN_REQUEST_CODE)
            } else
                loginCallback?.action()
        }
        return loggedIn
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Login success is judged by the token, not by resultCode. If no token appears, the stored
        // callback is kept rather than cleared.
        if (requestCode == LOGIN_REQUEST_CODE && !TextUtils.isEmpty(UmInfoApplication.instance.token) && mLoginCallback != null) {
            mLoginCallback!!.needlogin()
            mLoginCallback!!.action()
            mLoginCallback = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    override fun onDestroy() {
        KeyboardUtils.hideSoftInput(this)
        job.cancel()
        // A cancelled request no longer closes its loading dialog, so the dialog goes with its screen.
        LoadingDialogs.dismiss(this)
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    public override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

        // Connectivity is checked only on resume, so a connection lost while the screen is visible
        // shows nothing until the next resume.
        if (!NetworkUtils.isConnected()) {
            val view = findViewById<View>(android.R.id.content)
            snackBar = Snackbar.make(view as ViewGroup, "请检查网络设置", Snackbar.LENGTH_INDEFINITE)
            snackBar?.let {
                it.view.setBackgroundResource(R.color.prompt_warning)
                it.setActionTextColor(Color.WHITE)
                it.setAction("现在去", SettingsClickListener(this))
                    .show()
            }
        } else
            snackBar?.let {
                if (it.isShown())
                    it.dismiss()
            }
    }


    private var snackBar: Snackbar? = null

}
