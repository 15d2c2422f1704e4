/*
 * Shows the splash screen for two seconds, then opens the guide on first launch or the main screen
 * otherwise. It first lets the layout extend into a display cutout, then waits in a coroutine
 * before switching screens.
 */
package com.rallator.android.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.SPUtils
import com.rallator.android.R
import com.rallator.android.base.BaseActivity
import com.rallator.android.ui.GuideActivity
import com.rallator.android.ui.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

	private val viewModel: SplashViewModel by lazy {
		ViewModelProviders.of(this).get(SplashViewModel::class.java)
	}

	/**
	 * Back calls exitApp instead of the default single-activity finish.
	 */
	override fun onBackPressed() {
		exitApp()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		//适配刘海屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			val lp: WindowManager.LayoutParams = window.attributes
			//允许使用短边：LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
			//不允许使用短边：LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
			//全屏显示时使用短边：LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
			window.attributes = lp
		}

		setContentView(R.layout.activity_splash)

		// The coroutine runs in the activity's own scope; "isFirstOpen" defaults to true when
		// never stored. Each branch calls finish so back cannot return to the splash.
		launch {
			delay(2000L)
			if (SPUtils.getInstance().getBoolean("isFirstOpen", true)) {
				startActivity(
					Intent(this@SplashActivity, GuideActivity::class.java)
				)
				finish()
			} else {
				startActivity(
					Intent(this@SplashActivity, MainActivity::class.java)
				)
				finish()
			}
		}
	}

}
