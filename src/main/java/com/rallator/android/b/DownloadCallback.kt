/*
 * Receives a fresh ProgressInfo each time a wrapped download body is read.
 */
package com.rallator.android.b

interface DownloadCallback {
    //更新进度

    fun onProgress(progressInfo: ProgressInfo)
}
