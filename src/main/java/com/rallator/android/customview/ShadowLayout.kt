/*
 * FrameLayout that casts the platform elevation shadow around its rectangle; updateShadow turns
 * the shadow on or off and tints it.
 */
package com.rallator.android.customview

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        // The shadow follows the view's bounds, whatever its background.
        outlineProvider = ViewOutlineProvider.BOUNDS
    }

    fun updateShadow(show: Boolean, color: Int, size: Float) {
        // Elevation 0 removes the shadow; updateShadow(true, c, 8f) raises the view 8 px.
        elevation = if (show) size else 0f
        // Shadow colours exist only from API 28, so earlier devices keep the default grey shadow;
        // hiding leaves the colours unchanged.
        if (show && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = color
            outlineSpotShadowColor = color
        }
    }
}
