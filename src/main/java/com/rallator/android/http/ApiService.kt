/*
 * Retrofit declaration of the app's REST endpoints: code sending and login, account calls, news
 * and banners, and the topic feed with likes and posting. Each method returns a kotlinx Deferred
 * that the caller awaits, as the tests do with await(). Request beans go out as JSON-style bodies,
 * and calls typed Any? are awaited only for success or failure, not for a body.
 */
package com.rallator.android.http

import com.rallator.android.bean.request.LoginRequest
import com.rallator.android.bean.request.LoginSmsReq
import com.rallator.android.bean.request.PhoneRequest
import com.rallator.android.bean.request.PostTopicRequest
import com.rallator.android.bean.request.WxLoginRequest
import com.rallator.android.bean.response.BannerRes
import com.rallator.android.bean.response.HomeTopicRes
import com.rallator.android.bean.response.LoginRes
import com.rallator.android.bean.response.NewsListRes
import com.rallator.android.bean.response.UserInfoRes
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Calls return Deferred; the token goes in the "ut" header set by the interceptors. Errors arrive
 * as HTTP statuses with an ErrorRes body.
 */
interface ApiService {

    /**
     * The four code-sending calls share LoginSmsReq and differ only in path: login SMS, voice
     * call, general SMS and the phone-change SMS.
     */
    @POST("/rest/user/login/sms")
    fun sendLoginSms(@Body req: LoginSmsReq): Deferred<Any?>

    @POST("/rest/user/login/voice")
    fun sendVoiceCode(@Body req: LoginSmsReq): Deferred<Any?>

    @POST("/rest/user/sms")
    fun sendSmsCode(@Body req: LoginSmsReq): Deferred<Any?>

    @POST("/rest/user/phone/sms")
    fun sendChangePhoneSms(@Body req: LoginSmsReq): Deferred<Any?>

    /**
     * The fields LoginRequest must carry depend on its loginType; a success returns the token to
     * store in LoginRes.
     */
    @POST("/rest/user/login")
    fun login(@Body req: LoginRequest): Deferred<LoginRes>

    /**
     * Exchanges the authorization code WeChat returned for the same LoginRes a phone login gives.
     */
    @POST("/rest/user/login/wechat")
    fun loginByWeChat(@Body req: WxLoginRequest): Deferred<LoginRes>

    @POST("/rest/user/phone")
    fun bindPhone(@Body req: PhoneRequest): Deferred<Any?>

    @POST("/rest/user/logout")
    fun logout(): Deferred<Any?>

    @GET("/rest/user/info")
    fun getUserInfo(): Deferred<UserInfoRes>

    /**
     * newsType and keyword filter the list; offset counts items to skip, so offset 40 with limit
     * 20 asks for items 41 to 60, and meta.total tells how many exist.
     */
    @GET("/rest/news")
    fun fetchNews(
        @Query("newsType") newsType: String,
        @Query("keyword") keyword: String,
        @Query("offset") offset: Int,
        @Query("limit") pageSize: Int
    ): Deferred<NewsListRes>

    @GET("/rest/banners")
    fun fetchBanners(): Deferred<ArrayList<BannerRes>>

    /**
     * offset is the number of topics already loaded, which HomeViewModel takes from the adapter's
     * size.
     */
    @GET("/rest/bbs/topics")
    fun fetchTopics(@Query("offset") offset: Int, @Query("limit") limit: Int): Deferred<List<HomeTopicRes>>

    /**
     * Like and unlike share one path and differ only by method: POST adds the like, DELETE removes
     * it.
     */
    @POST("/rest/bbs/topic/{refId}/like")
    fun likeTopic(@Path("refId") refId: String): Deferred<Any?>

    @DELETE("/rest/bbs/topic/{refId}/like")
    fun unlikeTopic(@Path("refId") refId: String): Deferred<Any?>

    /**
     * PostTopicRequest.images carries the uploaded image URLs joined by commas, or "" when there
     * are none.
     */
    @POST("/rest/bbs/topic")
    fun postTopic(@Body req: PostTopicRequest): Deferred<Any?>

}
