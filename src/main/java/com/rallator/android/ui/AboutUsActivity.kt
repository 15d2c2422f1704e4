/*
 * Builds the about-us screen. onCreate inflates the layout, and initViews then sets up the status
 * bar, the toolbar title, the back arrow and the version label. The back arrow calls onBackPressed
 * through AboutUsBackClickListener. Tapping the version text only writes a debug log through the
 * shared LogClickListener.
 */
package com.rallator.android.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.BarUtils
import com.rallator.android.R
import com.rallator.android.base.BaseActivity
import com.rallator.android.util.StatusBarHelper

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initViews()
    }

    private fun initViews() {
        //沉浸式状态栏
        StatusBarHelper.setStatusBar(this, false)
        // The placeholder statusbar view is sized to the real status bar height, so the toolbar
        // below it starts under the status bar area.
        val statusHeight = BarUtils.getStatusBarHeight()
        findViewById<View>(R.id.statusbar).layoutParams.height = statusHeight
        //标题
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.toolbar_title).text = "关于我们"
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_news_arrow_n)
        //返回
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(AboutUsBackClickListener(this))
        findViewById<TextView>(R.id.tv_version).text = "v1.0.0"
        // LogClickListener.instance is one shared listener object, so every view that uses it gets
        // the same handler.
        findViewById<TextView>(R.id.tv_version).setOnClickListener(LogClickListener.instance)
    }

}
