/*
 * Robolectric checks of MainActivity's Mine tab, SettingsActivity with its logout dialog,
 * AboutUsActivity, WebViewActivity and the IO download service, all talking to the in-process
 * BackendServer over HTTP. Each test begins from TestSupport.freshInstall, logs in through
 * TestSupport.loginAs where it needs a user, and idles the main looper with waitUntil while
 * answers arrive on other threads. The Mine helpers look the MineFragment up again from `main` on
 * every call, so openMine, or the rebuild in the logout test, has to run before v, name or pull.
 * Screen changes are read from Robolectric's queue of started intents, and each read removes the
 * intent it returns.
 */
package com.rallator.android

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.SPUtils
import com.rallator.android.TestSupport.lastToast
import com.rallator.android.TestSupport.waitUntil
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.b.DownloadCallback
import com.rallator.android.b.ProgressInfo
import com.rallator.android.b.ProgressResponseBody
import com.rallator.android.bean.request.LoginSmsReq
import com.rallator.android.bean.request.PhoneRequest
import com.rallator.android.bean.request.WxLoginRequest
import com.rallator.android.http.NetworkModule
import com.rallator.android.ui.AboutUsActivity
import com.rallator.android.ui.MainActivity
import com.rallator.android.ui.SettingsActivity
import com.rallator.android.ui.WebViewActivity
import com.rallator.android.ui.login.BindingPhoneActivity
import com.rallator.android.ui.login.LoginActivity
import com.rallator.android.ui.mine.MineFragment
import com.rallator.backend.BackendServer
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArrayList

/** Mine tab, settings and logout, about us, the web screen, download progress. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Before
    fun setUp() {
        TestSupport.freshInstall()
    }

    /**
     * Set by openMine or by the logout test's rebuild; being lateinit, any use of mine, v, name or
     * pull before then throws UninitializedPropertyAccessException.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * The fragment is found again on each access, so after pause/resume or a new MainActivity it
     * is always the current one; first throws if the tab was never added, and !! throws if its
     * view does not exist yet.
     */
    private val mine get() = main.get().supportFragmentManager.fragments.first { it is MineFragment }.view!!
    private fun <T : View> v(id: Int) = mine.findViewById<T>(id)
    /**
     * The resource id Robolectric records for a drawable loaded from resources, or -1 for one
     * built some other way, such as a bitmap decoded from a downloaded avatar.
     */
    private fun resOf(iv: ImageView) = shadowOf(iv.drawable).createdFromResId
    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so a second call gives the
     * following start, or null when there is none.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /** Starts the main screen and switches to the Mine tab with the bottom navigation. */
    private fun openMine(): View {
        main = TestSupport.start(MainActivity::class.java)
        // The tab switch is committed as a posted fragment transaction, so the fragment has no
        // view until the looper has been idled.
        main.get().findViewById<View>(R.id.navigation_mine).performClick()
        waitUntil("mine tab") { main.get().supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        return mine
    }

    /** Drags the Mine page down as a finger would and lets go; the spinner's settle animation (never drawn here) is ended by hand. */
    private fun pull() {
        val swipe = v<SwipeRefreshLayout>(R.id.swiperefresh)
        // All four events share one down time and event time; only their action and y position
        // differ.
        val t = SystemClock.uptimeMillis()
        // The finger goes down at y=10, crosses the touch slop at 60, and is dragged to 900 before
        // it lifts; the long drag is what makes the release start a refresh, as the next assertion
        // requires.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
            .forEach { (a, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100f, y, 0)) }
        assertTrue(swipe.isRefreshing)
        // The spinner's move animation never runs in Robolectric. Ending it through this private
        // listener is the point where SwipeRefreshLayout passes the refresh on to its listener, so
        // the fragment's refresh code runs.
        ReflectionHelpers.getField<Animation.AnimationListener>(swipe, "mRefreshListener").onAnimationEnd(null)
    }

    private fun name() = v<TextView>(R.id.tv_name).text.toString()

    @Test
    fun loggedOutMineShowsLoginButtonAndPullOnlyStopsSpinner() {
        openMine()
        assertEquals(View.VISIBLE, v<View>(R.id.btn_login).visibility)
        assertEquals(View.GONE, v<View>(R.id.tv_name).visibility)
        assertEquals(R.drawable.img_me_portrait_n, resOf(v(R.id.iv_head)))
        // With no token, the refresh should only end the spinner, with no user to reload.
        pull()
        assertFalse(v<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing)
        v<View>(R.id.btn_login).performClick()
        assertEquals(LoginActivity::class.java.name, started(main.get()))
    }

    @Test
    fun afterLoginMineShowsNicknameAndAvatarOrMaskedPhone() {
        openMine()
        // loginAs only stores the token and phone on the application; nothing on the screen
        // changes until the fragment is resumed.
        TestSupport.loginAs("13800000001")
        // The pause/resume cycle is what makes the fragment read the new login and ask for user
        // info again.
        main.pause().resume()
        waitUntil("nickname") { name() == "财经观察员" }
        assertEquals(View.GONE, v<View>(R.id.btn_login).visibility)
        val head = v<ImageView>(R.id.iv_head)
        // A drawable that is a BitmapDrawable and reports -1 for its resource id came from the
        // downloaded avatar, not from the portrait placeholder resource.
        waitUntil("avatar") { head.drawable is BitmapDrawable && resOf(head) == -1 }
        TestSupport.loginAs("13900000002")
        main.pause().resume()
        // This user has no nickname to show, so the phone is shown masked: the first 3 digits,
        // four stars, then the last 4, giving 139 + **** + 0002.
        waitUntil("masked phone") { name() == "139****0002" }
    }

    @Test
    fun needBindShowsPlaceholderUserAndPullAsksAgainAfterBinding() {
        // The WeChat login is made straight through the API, and its token is put on the
        // application by hand before the screen opens.
        val wx = runBlocking { NetworkModule.getApiService().loginByWeChat(WxLoginRequest("wx-mine")).await() }
        UmInfoApplication.instance.token = wx.token!!
        openMine()
        // The user from this login has no phone, and user info needs one, so the Mine tab is
        // expected to send the user to BindingPhoneActivity.
        waitUntil("bind screen") { started(main.get()) == BindingPhoneActivity::class.java.name }
        assertEquals("请先绑定手机号", lastToast())
        assertEquals(View.VISIBLE, v<View>(R.id.tv_name).visibility)
        // The placeholder state is a visible but empty name with the portrait1 image, unlike the
        // logged-out state, which hides the name and shows portrait_n.
        assertEquals("", name())
        assertEquals(R.drawable.img_me_portrait1_n, resOf(v(R.id.iv_head)))
        val api = NetworkModule.getApiService()
        // The phone is bound through the API with the same token, so the screen itself knows
        // nothing about it until the pull.
        runBlocking { api.sendSmsCode(LoginSmsReq("13600000006")).await() }
        runBlocking { api.bindPhone(PhoneRequest(BackendServer.lastSmsCode("13600000006"), "13600000006")).await() }
        pull()
        // For a new WeChat user, BackendServer sets the nickname to "微信用户" followed by its user id
        // minus the leading letter (user u101 becomes 微信用户101), so only the prefix is checked.
        waitUntil("name after binding") { name().startsWith("微信用户") }
        assertFalse(v<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing)
    }

    @Test
    fun aboutUsShowsVersionAndBackArrowCloses() {
        openMine()
        v<View>(R.id.btn_aboutus).performClick()
        val about = TestSupport.next(main.get(), AboutUsActivity::class.java)
        assertEquals("v1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        val toolbar = about.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun settingsAsksToLogInFirstThenOpensAndOpensAtOnceWhenLoggedIn() {
        openMine()
        v<View>(R.id.btn_setting).performClick()
        // The intent is kept rather than only read, because receiveResult needs it to find the
        // request code that MainActivity used.
        val login = shadowOf(main.get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        TestSupport.loginAs("13800000001")
        // Delivering RESULT_OK for that login request is what makes MainActivity go on to open the
        // settings it was asked for.
        shadowOf(main.get()).receiveResult(login, Activity.RESULT_OK, null)
        assertEquals(SettingsActivity::class.java.name, started(main.get()))
        // Once there is a token, the same button opens settings at once, with no login screen
        // first.
        v<View>(R.id.btn_setting).performClick()
        assertEquals(SettingsActivity::class.java.name, started(main.get()))
    }

    @Test
    fun logoutAsksThenLogsOutAtTheStandInAndMineShowsLoggedOut() {
        val token = TestSupport.loginAs("13800000001")
        // The cookie named ut is set for the backend's base URL so it can be checked as cleared
        // once logout is done.
        CookieManager.getInstance().setCookie(BackendServer.startShared(), "ut=$token")
        val settings = TestSupport.start(SettingsActivity::class.java).get()
        // Reads a view from whichever dialog Robolectric saw last, so it must be called after the
        // dialog for that step is shown.
        fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)
        settings.findViewById<View>(R.id.btn_logout).performClick()
        assertEquals("您确定要退出登录吗？", dialogButton(R.id.tv_title_custom_title).text.toString())
        // The view with the confirm id is the one labelled 再想想; clicking it only closes the
        // dialog, so the backend still knows the token.
        assertEquals("再想想", dialogButton(R.id.btn_confirm_custom_title).text.toString())
        dialogButton(R.id.btn_confirm_custom_title).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(BackendServer.hasToken(token))
        settings.findViewById<View>(R.id.btn_logout).performClick()
        // The view with the cancel id is the one labelled 确定, and it is this one that logs out.
        dialogButton(R.id.btn_cancel_custom_title).also { assertEquals("确定", it.text.toString()) }.performClick()
        waitUntil("logout") { settings.isFinishing }
        assertFalse(BackendServer.hasToken(token))
        // SPUtils gives "" for a missing key, so the concatenation is "" only when token and
        // userId are both empty.
        assertEquals("", SPUtils.getInstance().getString("token") + SPUtils.getInstance().getString("userId"))
        assertEquals(null, CookieManager.getInstance().getCookie(BackendServer.startShared()))
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // Building the new MainActivity from the intent that Settings started moves `main`, and
        // with it every Mine lookup, onto the fresh screen.
        main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main.get().findViewById<View>(R.id.navigation_mine).performClick()
        waitUntil { mine.findViewById<View>(R.id.btn_login).visibility == View.VISIBLE }
    }

    @Test
    fun webViewShowsTitleLoadsUrlDownloadsAndReloadsAfterLogin() {
        // Any URL that BackendServer answers will do; the checks only look at which URL the
        // WebView was asked to load.
        val url = BackendServer.startShared() + "rest/banners"
        val intent = Intent(UmInfoApplication.instance, WebViewActivity::class.java).putExtra("title", "市场周报").putExtra("url", url)
        val web = TestSupport.start(WebViewActivity::class.java, intent).get()
        assertEquals("市场周报", web.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val view = shadowOf(web.findViewById<WebView>(R.id.webview))
        assertEquals(url, view.lastLoadedUrl)
        val apk = "https://www.example.com/app.apk"
        // With the unchanged manufacturer, an APK download is passed to a viewer as an ACTION_VIEW
        // intent for the same URL.
        view.downloadListener.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 10L)
        val browse = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to apk, browse.action to browse.dataString)
        val maker = Build.MANUFACTURER
        // A Xiaomi manufacturer sends the same download down the DownloadManager path instead. The
        // finally block puts the old value back even if the call throws, so later tests see the
        // real one.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        try {
            view.downloadListener.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 10L)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
        }
        assertEquals("正在下载，请在通知栏查看进度!", lastToast())
        // Exactly one request reaches the DownloadManager, and no viewer intent is started for it.
        assertEquals(1, shadowOf(web.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
        assertEquals(null, shadowOf(web).nextStartedActivity)

        (view.getJavascriptInterface("android") as WebViewActivity.LoginBridge).toLogin()
        val login = shadowOf(web).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals(0, view.reloadInvocations)
        TestSupport.loginAs("13700000003")
        shadowOf(web).receiveResult(login, Activity.RESULT_OK, null)
        // A RESULT_OK for that login reloads the page exactly once, taking reload calls from 0 to
        // 1.
        assertEquals(1, view.reloadInvocations)
        web.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun downloadThroughIoServiceReportsProgressOnEachRead() {
        val infos = CopyOnWriteArrayList<ProgressInfo>()
        val callback = object : DownloadCallback {
            override fun onProgress(progressInfo: ProgressInfo) { infos.add(progressInfo) }
        }
        val io = NetworkModule.createIoApiService(callback)
        // The captcha endpoint gives PNG bytes, read here through the client that reports
        // progress.
        val bytes = runBlocking { io.fetchImageCaptcha("13800000001").await() }.bytes()
        assertTrue(bytes.isNotEmpty())
        // Each report carries the same total, which equals the body size.
        assertEquals(listOf(bytes.size.toLong()), infos.map { it.contentLength }.distinct())
        // bytesRead never goes down from one report to the next: the list equals its own sorted
        // copy.
        assertEquals(infos.map { it.bytesRead }.sorted(), infos.map { it.bytesRead })
        // The body is reported in more than one read, and only the last report is done; for an
        // N-byte body, reports run like (k1, N, not done) and so on, up to (N, N, done).
        assertTrue(infos.size > 1 && infos.dropLast(1).none { it.isDone })
        assertTrue(infos.last().isDone && infos.last().bytesRead == bytes.size.toLong())
        // A download that carries no Content-Type reads as one without a type.
        assertEquals(null, ProgressResponseBody(ResponseBody.create(null, bytes), callback).contentType())
    }
}
