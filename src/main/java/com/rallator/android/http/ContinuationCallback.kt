/*
 * Bridges a Retrofit callback to a CompletableDeferred: any received response, whatever its HTTP
 * status, completes it normally, while a call failure completes it exceptionally with the thrown
 * error.
 */
package com.rallator.android.http

import kotlinx.coroutines.CompletableDeferred
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContinuationCallback<T>(private val continuation: CompletableDeferred<Response<T>>) : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        continuation.completeExceptionally(t)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        continuation.complete(response)
    }

}
