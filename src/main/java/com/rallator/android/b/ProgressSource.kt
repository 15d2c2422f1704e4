/*
 * Forwarding source that totals the bytes read and passes the callback a new ProgressInfo after
 * each read, end of stream included.
 */
package com.rallator.android.b

import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(protected val responseBody: ProgressResponseBody,
                     source: Source) : ForwardingSource(source) {
    var totalBytesRead: Long = 0

    override fun read( sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, byteCount)
        // A result of -1 marks end of stream and adds nothing; reads of 8192, 100, then -1 report
        // 8192, 8292, 8292, with isDone true only last.
        totalBytesRead += if (bytesRead != -1L) bytesRead else 0
        val progressInfo = ProgressInfo()
        progressInfo.bytesRead=totalBytesRead
        progressInfo.contentLength=responseBody.responseBody.contentLength()
        progressInfo.isDone = bytesRead==-1L
        responseBody.downloadCallback.onProgress(progressInfo)

        return bytesRead
    }

}
