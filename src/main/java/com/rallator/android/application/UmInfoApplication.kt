/*
 * Application subclass that configures screen adaptation, utility, analytics, sharing and
 * image-preview libraries at startup and exposes itself through a static instance. The user phone
 * and token live in memory, backed by SPUtils preferences: each is loaded on read while empty and
 * written through on every set. clearUserInfo empties both and wipes WebView cookies.
 */
package com.rallator.android.application

import android.app.Application
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.previewlibrary.ZoomMediaLoader
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.rallator.android.adapter.GlideImageLoader
import me.jessyan.autosize.AutoSizeConfig

class UmInfoApplication : Application() {
    //wx info
    val mWxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
    }

    val tracker = AppStatusTracker()

    /**
     * The getter rereads the "userId" preference whenever the cached value is empty; after
     * clearUserInfo it reads back "", since the setter stored that too.
     */
    var phone = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SPUtils.getInstance().getString("userId", "")
            }
            return field
        }
        set(value) {
            field = value
            SPUtils.getInstance().put("userId", value)
        }

    /**
     * Same caching scheme as phone, under the "token" key.
     */
    var token = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SPUtils.getInstance().getString("token", "")
            }
            return field
        }
        set(value) {
            field = value
            SPUtils.getInstance().put("token", value)
        }

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws.
         */
        lateinit var instance: UmInfoApplication
    }

    override fun onCreate() {
        super.onCreate()
        //设定Android的输出日志。
        AutoSizeConfig.getInstance().setLog(false)
        AutoSizeConfig.getInstance().setUseDeviceSize(false)
        //以设计图的宽度为适配标准
        AutoSizeConfig.getInstance().setBaseOnWidth(true)
        //自定义适配
        AutoSizeConfig.getInstance().setCustomFragment(false)
        registerActivityLifecycleCallbacks(tracker)
        instance = this
        // Initialises the utilcode library with this context, which its ToastUtils and SPUtils
        // helpers rely on.
        Utils.init(this)
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)
        UMConfigure.setLogEnabled(false)
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
        UMShareAPI.get(this)
        //图片加载框架
        ZoomMediaLoader.getInstance().init(GlideImageLoader())
    }

    /**
     * Going through the setters overwrites the stored preferences with empty strings as well.
     */
    fun clearUserInfo() {
        token = ""
        phone = ""
        removeCookie()
    }

    private fun removeCookie() {
        // Created first because the pre-Lollipop branch calls CookieSyncManager.getInstance, which
        // needs an existing instance.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookie()

        // From Lollipop, flush persists the removal; older releases sync through
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }
    }


}
