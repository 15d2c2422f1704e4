/*
 * Runs after the storage and camera permission check. On grant it opens the Matisse picker limited
 * to the slots left, and on denial it sends the user to settings.
 */
package com.rallator.android.ui.postmessage

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallator.android.R
import com.rallator.android.adapter.GlideImageEngine
import com.zhihu.matisse.MimeType

internal class PickImagePermissionCallback(private val activity: PostMessageActivity) : PermissionUtils.SimpleCallback {
    override fun onGranted() {
        // 初始化matisse的弹窗
        val maxSize: Int = PostMessageActivity.getMaxLength(activity) - PostMessageActivity.getViewModel(activity).pictures?.value!!.size
        com.zhihu.matisse.Matisse.from(activity)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP, MimeType.WEBP))
            .theme(R.style.Matisse_Custom)                     // 主题
            .countable(true)
            .capture(true)
            .captureStrategy(
                com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.rallator.android.fileprovider", "uminfo")
            )                                                               // 拍照保存地址
            .maxSelectable(maxSize)                            // 设置图片选中的最大张数
            .gridExpectedSize(SizeUtils.dp2px(120f))        // 图片展示的尺寸
            .restrictOrientation(-1)                        // 屏幕的方向(横屏与竖屏)
            .thumbnailScale(0.85f)                             // 缩略图比例
            .imageEngine(GlideImageEngine())            // 设置图片加载引擎
            .showPreview(true)                                // 是否开启预览窗口
            .forResult(789)                                 // 回调
    }

    override fun onDenied() {
        ToastUtils.showShort("请开启必要权限")
        // A short toast explains the denial before jumping to the app settings.
        PostMessageActivity.jumpToSettings(activity)
    }
}
