/*
 * Sets the window's status bar. Three named entry points forward to setStatusBarStyle, which makes
 * the bar transparent and lets the layout extend under it.
 */
package com.rallator.android.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * A transparent status bar that the content draws under; each screen sizes its own statusbar
 * spacer. darkText asks for dark status bar icons.
 */
object StatusBarHelper {

    /**
     * The three public names behave the same.
     */
    fun setStatusBar(activity: Activity, darkText: Boolean) = setStatusBarStyle(activity, darkText)

    fun setStatusBarMode(activity: Activity, darkText: Boolean) = setStatusBarStyle(activity, darkText)

    fun setStatusBarLightMode(activity: Activity, darkText: Boolean) = setStatusBarStyle(activity, darkText)

    fun setStatusBarStyle(activity: Activity, darkText: Boolean) {
        val window = activity.window
        // The translucent flag would override statusBarColor, and DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // required for statusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN puts content under the bar; LAYOUT_STABLE keeps insets fixed as bars
        // show and hide.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Dark icons exist from API 23; on older devices darkText has no effect.
        if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The assignment replaces any systemUiVisibility flags set earlier.
        window.decorView.systemUiVisibility = flags
    }
}
