/*
 * Response body that delegates length and type to the wrapped body but serves its bytes through a
 * ProgressSource, buffered once.
 */
package com.rallator.android.b

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio
import okio.Source

class ProgressResponseBody (val responseBody: ResponseBody,val downloadCallback: DownloadCallback ): ResponseBody(){
    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        // Null when the wrapped body has no content type.
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        // Built lazily and cached, so repeated source calls share one buffer and one running byte
        // count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()))
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {
        return ProgressSource(this, source)
    }
}
