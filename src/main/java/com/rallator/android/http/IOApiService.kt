/*
 * Declares Retrofit endpoints served by NetworkModule's IO client, each returning a Deferred
 * through the coroutine call adapter: one fetches a captcha image for a phone number as a raw
 * body, two upload multipart data.
 */
package com.rallator.android.http

import com.rallator.android.bean.ErrorRes
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface IOApiService {

    /**
     * 获取验证码字节流
     */
    @POST("/rest/user/login/imageCaptcha")
    fun fetchImageCaptcha(
        @retrofit2.http.Query("phone") phone: String
    ): Deferred<ResponseBody>

    /**
     * 上传帖子图片
     */
    @Multipart
    @POST("/rest/bbs/topic/image")
    fun uploadImage(@PartMap partMap: MutableMap<String, RequestBody>): Deferred<ErrorRes>

    /**
     * 上传头像
     */
    @Multipart
    @POST("/rest/user/ops/avatar")
    fun uploadAvatar(@retrofit2.http.Part avatar: MultipartBody.Part): Deferred<Any>

}
