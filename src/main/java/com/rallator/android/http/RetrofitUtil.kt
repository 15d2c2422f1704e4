/*
 * Runs a Retrofit call's Deferred inside the given coroutine scope on the main thread and routes
 * the result to callbacks. On success it calls action, then successAction with the awaited value.
 * An HttpException is sorted by status code into toasts, navigation to the login or phone-binding
 * screen, and an onError call with a code and message. Cancellation is rethrown, and any other
 * exception becomes a toast plus onError with -1. In each non-cancelled path, action runs before
 * successAction or onError.
 */
package com.rallator.android.http

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.bean.ErrorRes
import com.rallator.android.ui.login.BindingPhoneActivity
import com.rallator.android.ui.login.LoginActivity
import com.rallator.android.util.ActivityStackManager
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

object RetrofitUtil {

    /**
     * @param context Lifecycle.coroutineScope
     * @param deferred  协程
     * @param  action 无论成功还是失败，都会执行的
     * @param onError 失败回调，Code表示服务端的协议号
     * @param successAction 成功回调，data为实际返回的内容
     */
    inline fun <T> dealHttp(
        context: CoroutineScope,
        deferred: Deferred<T?>,
        noinline action: (() -> Unit)? = null,
        noinline onError: ((code: Int, message: String, res: ErrorRes?) -> Unit)? = null,
        crossinline successAction: (data: T?) -> Unit
    ) = context.launch(Dispatchers.Main) {
        try {
            // The IO block only hands back the Deferred. The await itself suspends on the main
            // dispatcher, so both callbacks run on Main.
            val await = withContext(Dispatchers.IO) {   //子协程
                deferred
            }.await()
            action?.invoke()
            LogUtils.dTag("OkHttp", "response.code----->200")
            successAction(await)
        } catch (e: HttpException) {
            val response = e.response()!!
            LogUtils.dTag("OkHttp", "response.code----->${response.code()}")
            action?.invoke()
            // The request id from the req-id response header is appended to user-facing messages.
            // If the header is absent, the text "null" is appended.
            val errorId = "\n错误id：${response.headers()["req-id"]}"
            // Example: a 403 with a JSON body reaches the branch that parses ErrorRes. A 418
            // reaches the duplicate-request toast.
            when (e.code()) {
                200 -> {//非标准的200响应，按成功回调空数据
                    successAction(null)
                }
                400, 403, 500 -> {
                    try {
                        // If the error body is missing or is not ErrorRes JSON, this line or the
                        // message access below throws. That case ends in the generic catch, which
                        // reports the HTTP status with a fixed message.
                        val errorRes = Gson().fromJson(response.errorBody()?.string(), ErrorRes::class.java)
                        val message: String = errorRes.message + errorId
                        if (errorRes.code == "needBind") {
                            ToastUtils.showShort("请先绑定手机号")
                            val aty = ActivityStackManager.topActivity
                            aty?.startActivity(Intent(aty, BindingPhoneActivity::class.java))
                            // A non-numeric server code such as "needBind" fails toIntOrNull, so
                            // onError receives the HTTP status instead, for example 403.
                            onError?.invoke(errorRes.code?.toIntOrNull() ?: response.code(), message, errorRes)
                        } else {
                            ToastUtils.showShort(message)
                            onError?.invoke(errorRes.code?.toIntOrNull() ?: response.code(), message, errorRes)
                        }
                    } catch (e: Exception) {
                        val errMsg = "系统异常，请联系客服$errorId"
                        ToastUtils.showShort(errMsg)
                        onError?.invoke(response.code(), errMsg, null)
                    }
                }
                502 -> {
                    // A 502 shows no toast and leaves feedback to the caller.
                    onError?.invoke(502, "响应超时", null)
                }
                401 -> {
                    // A 401 clears the stored user, closes every activity except the top one, and
                    // then opens login from that top activity.
                    UmInfoApplication.instance.clearUserInfo()
                    ToastUtils.showShort("登录失效，请重新登录")
                    val aty = ActivityStackManager.topActivity
                    ActivityStackManager.finishOtherActivities(aty)
                    aty?.startActivity(Intent(aty, LoginActivity::class.java))
                    onError?.invoke(401, "401", null)
                }
                404 -> {
                    onError?.invoke(404, "404", null)
                }
                418 -> {
                    ToastUtils.showShort("别重复请求")
                    onError?.invoke(418, response.message(), null)
                }
                else -> {
                    val errMsg = "系统异常，请联系客服$errorId"
                    ToastUtils.showShort(errMsg)
                    // Unlisted status codes are reported with -1, the same code used for non-HTTP
                    // failures below.
                    onError?.invoke(-1, errMsg, null)
                }
            }

        } catch (e: CancellationException) {
            // The screen's scope was cancelled (it closed): nothing is reported to it.
            throw e
        } catch (e: Exception) { //主要是io流的异常，需要toast提示
            // Non-HTTP failures from the request or from awaiting it are mapped here. The type
            // checks pick the message, and anything unmatched falls to the generic text.
            LogUtils.dTag("OkHttp", "response.errmsg----->${e.message}")
            action?.invoke()
            val errMsg = when (e) {
                is SocketTimeoutException -> {
                    "服务器响应超时"
                }
                is ConnectException -> {
                    "服务器连接异常"
                }
                is JsonSyntaxException -> {
                    "json解析失败"
                }
                is EOFException -> {
                    "获取数据为空"
                }
                else -> {
                    "获取数据失败"
                }
            }
            ToastUtils.showShort(errMsg)
            onError?.invoke(-1, errMsg, null)
        }
    }
}
