/*
 * Mutable progress snapshot, built anew by ProgressSource on each read.
 */
package com.rallator.android.b

class ProgressInfo {
    /**
     *已读取的字节数
     */
    var bytesRead: Long = 0

    /**
     * 总字节数
     */
    var contentLength: Long = 0

    /**
     * 是否下载完成
     */
    var isDone: Boolean = false


}
