/*
 * Builds the settings screen with the same status bar and toolbar setup as the about-us screen,
 * plus a logout button. logout is private, and the companion's callLogout is its only outside
 * entry point. logout shows a loading dialog and sends the logout request through
 * RetrofitUtil.dealHttp. On success it dismisses the dialog, clears the stored user info, and
 * starts MainActivity before finishing.
 */
package com.rallator.android.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.BarUtils
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.base.BaseActivity
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import com.rallator.android.util.StatusBarHelper

class SettingsActivity : BaseActivity()
{

    /**
     * Created once together with the activity and attached to the logout button in initViews.
     */
    private val logoutClickListener = SettingsLogoutClickListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initViews()
    }

    private fun initViews() {
        //沉浸式状态栏
        StatusBarHelper.setStatusBar(this,false)
        val statusHeight = BarUtils.getStatusBarHeight()
        findViewById<View>(R.id.statusbar).layoutParams.height = statusHeight
        //标题
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.toolbar_title).text = "设置"
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_news_arrow_n)
        //返回
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(SettingsBackClickListener(this))
        //注销
        findViewById<TextView>(R.id.btn_logout).setOnClickListener(logoutClickListener)
    }

    private fun logout() {
        LoadingDialogs.show(context = this)
        RetrofitUtil.dealHttp(this,
            NetworkModule.getApiService().logout(),
            {
                // The dialog is dismissed first and the user info cleared next, so MainActivity
                // opens without the old user. finish then takes the settings screen off the back
                // stack.
                LoadingDialogs.dismiss()
                //清除用户信息
                UmInfoApplication.instance.clearUserInfo()
                //跳转到首页
                startActivity(Intent(this, MainActivity::class.java))
                finish()
        }) {

        }
    }

    companion object {
        @JvmStatic
        fun callLogout(activity: SettingsActivity) {
            activity.logout()
        }
    }
}
