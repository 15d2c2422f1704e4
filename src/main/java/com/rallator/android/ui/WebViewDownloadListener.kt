/*
 * Handles downloads started from the web page, choosing between the system download manager and an
 * external viewer based on the device manufacturer. For the one matched manufacturer, it saves an
 * APK to a fixed path under the app's external files and records that path and the download id in
 * shared preferences. If enqueueing throws, it falls back to an ACTION_VIEW intent; every other
 * device goes straight to that intent.
 */
package com.rallator.android.ui

import android.app.DownloadManager
import android.app.DownloadManager.Request
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.DownloadListener
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import java.io.File

internal class WebViewDownloadListener(val activity: WebViewActivity) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // 小米机型用系统下载器下载，其余机型交给浏览器
        if (Build.MANUFACTURER == "Xiaomi") {
            ToastUtils.showShort("正在下载，请在通知栏查看进度!")
            // The file name is fixed, so each download through this path targets the same file.
            val file = File(activity.getExternalFilesDir("apk"), "thirdPartyUsage.apk")
            WebViewActivity.setApkFile(activity, file)
            SPUtils.getInstance().put("apkfile", file.absolutePath)
            val systemService =
                activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val build = Request(Uri.parse(url))
            build.setDestinationUri(Uri.fromFile(file))//设置下载路径
            build.setTitle("下载")
            build.setAllowedNetworkTypes(Request.NETWORK_MOBILE or Request.NETWORK_WIFI)
            build.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            build.setVisibleInDownloadsUi(true)
            try {
                // Any exception from enqueue drops to the ACTION_VIEW intent below, so the user is
                // still offered the download.
                val downloadId = systemService.enqueue(build)
                SPUtils.getInstance().put("downloadId", downloadId)
            } catch (error: Exception) {
                error.printStackTrace()
                ToastUtils.showShort("下载器不可用,即将跳转到浏览器下载")
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            }
        } else {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
        }

    }
}
