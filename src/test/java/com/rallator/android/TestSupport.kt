package com.rallator.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.rallator.android.application.UmInfoApplication
import com.rallator.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Shared steps of the app's tests: the backend stand-in, a clean install, and waiting for answers. */
object TestSupport {

    /** Starts the backend stand-in (once per JVM) and clears what the last test left in SPUtils. */
    fun freshInstall(): String {
        val url = BackendServer.startShared()
        SPUtils.getInstance().clear()
        return url
    }

    /** Idles the main looper until [done] holds, while requests are answered on other threads. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Logs in a phone user at the stand-in as the code screen would, and keeps token and phone. */
    fun loginAs(phone: String): String {
        val api = com.rallator.android.http.NetworkModule.getApiService()
        kotlinx.coroutines.runBlocking { api.sendLoginSms(com.rallator.android.bean.request.LoginSmsReq(phone)).await() }
        val code = BackendServer.lastSmsCode(phone)
        val res = kotlinx.coroutines.runBlocking {
            api.login(com.rallator.android.bean.request.LoginRequest("", "phone_sms", "", phone, "app", code, "umi", phone, null)).await()
        }
        UmInfoApplication.instance.token = res.token!!
        UmInfoApplication.instance.phone = phone
        return res.token!!
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    /** The activity the given one started last, built and shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        org.junit.Assert.assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The text of the last toast, also where ToastUtils shows it in a view of its own. */
    fun lastToast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.getTextOfLatestToast()?.let { if (it.isNotEmpty()) return it }
        return textIn(ShadowToast.getLatestToast()?.view)
    }

    fun textIn(view: android.view.View?): String? = when (view) {
        is android.widget.TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { textIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
