/*
 * Covers sign-in end to end against BackendServer, read directly for the SMS codes, captchas and
 * tokens it issued. The SMS path is LoginActivity, where askCode types a number and ticks the
 * agreement, then LoginCodeActivity, where typeCode enters digits one by one. A wrong code brings
 * up the captcha CustomDialog. The WeChat path starts WXEntryActivity, calls onResp, and forwards
 * its started intent to LoginActivity with newIntent. The other tests cover the phone binding, a
 * token BackendServer no longer knows, a closed screen with a pending request, and the offline
 * snackbar. Finished screens pass their results back by hand through result, since Robolectric
 * does not chain activity results. The static LoginCodeActivity.lastSendTime and the stored
 * login_count_down are cleared before and after each test so no countdown carries over.
 */
package com.rallator.android

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rallator.android.TestSupport.lastToast
import com.rallator.android.TestSupport.waitUntil
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.constants.UrlConfig
import com.rallator.android.customview.CustomDialog
import com.rallator.android.ui.AboutUsActivity
import com.rallator.android.ui.MainActivity
import com.rallator.android.ui.SettingsActivity
import com.rallator.android.ui.WebViewActivity
import com.rallator.android.ui.login.BindingPhoneActivity
import com.rallator.android.ui.login.LoginActivity
import com.rallator.android.ui.login.LoginCodeActivity
import com.rallator.android.wxapi.WXEntryActivity
import com.rallator.backend.BackendServer
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tuo.customview.VerificationCodeView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** Login by SMS code, image captcha, WeChat, phone binding, session expiry and the offline notice. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        TestSupport.freshInstall()
        // The last send time is static and outlives the activity, so a send in an earlier test
        // would otherwise still hold the resend countdown.
        LoginCodeActivity.lastSendTime = 0
    }

    @After
    fun tearDown() {
        LoginCodeActivity.lastSendTime = 0
        // The countdown is also kept in SPUtils, so it is removed along with the static value.
        SPUtils.getInstance().remove("login_count_down")
    }

    private fun typeCode(screen: LoginCodeActivity, digits: String) =
        digits.forEach { screen.findViewById<VerificationCodeView>(R.id.icv).editText.append(it.toString()) }

    /** Enters [phone] on the login screen, ticks the agreement and asks for a code. */
    private fun askCode(login: LoginActivity, phone: String): LoginCodeActivity {
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.findViewById<View>(R.id.btn_getcode).performClick()
        // The request for a code runs in the background, so the test waits until the code screen
        // has been started before taking it.
        waitUntil("code screen") { shadowOf(login).peekNextStartedActivity() != null }
        return TestSupport.next(login, LoginCodeActivity::class.java)
    }

    /** Hands the finished [child]'s result to [parent], as Android does. */
    private fun result(parent: Activity, child: Activity) {
        // The child must have finished first; its result code and data then go to the parent with
        // the child's own intent as the request.
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    private fun openMineTab(main: MainActivity) {
        // Setting selectedItemId runs the navigation's selection listener, as a tap on the item
        // does.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_mine
    }

    /** WeChat's answer [resp] to the sign-in, as the SDK hands it to the app's entry screen. */
    private fun weChatAnswers(resp: SendAuth.Resp): WXEntryActivity {
        val entry = TestSupport.start(WXEntryActivity::class.java).get()
        // Calls the SDK callback directly, with no WeChat app involved, and every answer must make
        // the entry screen finish.
        entry.onResp(resp)
        assertTrue(entry.isFinishing)
        return entry
    }

    /** Logs in as WeChat hands a new user's code back through the entry screen; returns the token. */
    private fun weChatLogin(): String {
        val login = TestSupport.start(LoginActivity::class.java)
        // The code is made unique with nanoTime so BackendServer treats each call as a new WeChat
        // user.
        val entry = weChatAnswers(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx" + System.nanoTime() })
        val intent = shadowOf(entry).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        // The entry screen's intent is handed to the already running LoginActivity, which is how
        // it receives the WeChat code.
        login.newIntent(intent)
        waitUntil("WeChat login") { login.get().isFinishing }
        // The token is read from the application once the login screen finishes.
        return UmInfoApplication.instance.token
    }

    /**
     * An 11-digit number typed with spaces is accepted and sent without them; a 10-digit one keeps
     * the button grey and is rejected with a toast. An unticked agreement blocks the send, and the
     * agreement link opens userProtocolUrl in WebViewActivity.
     */
    @Test
    fun loginScreenChecksNumberAndAgreementThenSendsTheCode() {
        val login = TestSupport.start(LoginActivity::class.java).get()
        val button = login.findViewById<Button>(R.id.btn_getcode)
        val phone = login.findViewById<EditText>(R.id.et_phone)
        // Ten digits, so the button stays grey.
        phone.setText("138 1234 567")
        assertEquals(R.drawable.bg_btn_radius76_caccca, shadowOf(button.background).createdFromResId)
        button.performClick()
        assertEquals("请输入正确的手机号码", lastToast())
        phone.setText("138 1234 5678")
        assertEquals(R.drawable.bg_btn_radius76_colorprimary, shadowOf(button.background).createdFromResId)
        button.performClick()
        assertEquals("请先阅读并同意服务协议", lastToast())
        login.findViewById<View>(R.id.tv_agreement).performClick()
        val web = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals(UrlConfig.userProtocolUrl, web.getStringExtra("url"))
        val code = askCode(login, "138 1234 5678")
        assertEquals("13812345678", code.intent.getStringExtra("phone"))
        // BackendServer must have issued a six-digit code to the number with its spaces removed.
        assertTrue(BackendServer.lastSmsCode("13812345678")!!.matches(Regex("\\d{6}")))
        // Within the minute, another number still gets a code of its own.
        askCode(login, "13912345678")
        assertTrue(BackendServer.lastSmsCode("13912345678")!!.matches(Regex("\\d{6}")))
        // The close icon finishes the login screen.
        login.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(login.isFinishing)
    }

    /**
     * Starts from main while logged out so the settings button routes through login. After the
     * login, the results go back to main, which then opens SettingsActivity.
     */
    @Test
    fun codeScreenCountsDownResendsLogsInAtSixDigitsAndTheAskingScreenGoesOn() {
        val main = TestSupport.start(MainActivity::class.java).get()
        openMineTab(main)
        main.findViewById<View>(R.id.btn_setting).performClick()
        val login = TestSupport.next(main, LoginActivity::class.java)
        val code = askCode(login, "13812345678")
        assertEquals("已向 138 1234 5678 发送短信验证码", code.findViewById<TextView>(R.id.tv_send).text.toString())
        val resend = code.findViewById<TextView>(R.id.btn_getcode)
        // After one second the resend button is disabled and shows 50 to 59 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(resend.isEnabled)
        assertTrue(resend.text.toString(), resend.text.matches(Regex("已发送\\(5\\ds\\)")))
        // Sixty more seconds end the countdown and enable the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(resend.isEnabled)
        assertEquals("未收到，重新发送", resend.text.toString())
        val first = BackendServer.lastSmsCode("13812345678")
        resend.performClick()
        // A resend must issue a different code and disable the button again for a new countdown.
        waitUntil("resent code") { BackendServer.lastSmsCode("13812345678") != first && !resend.isEnabled }
        val sms = BackendServer.lastSmsCode("13812345678")!!
        val dialogs = ShadowDialog.getShownDialogs().size
        // Five digits start nothing: no new dialog is shown.
        typeCode(code, sms.substring(0, 5))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        typeCode(code, sms.substring(5))
        waitUntil("login") { code.isFinishing }
        // The sixth digit starts the login, which shows exactly one more dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        assertEquals("13812345678", BackendServer.phoneOf(UmInfoApplication.instance.token))
        assertEquals("13812345678", UmInfoApplication.instance.phone)
        // Results are handed back in order, code screen to login and then login to main.
        result(login, code)
        result(main, login)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The code was used up by the login, so logging in again within the minute sends a new one.
        askCode(TestSupport.start(LoginActivity::class.java).get(), "13812345678")
        assertTrue(BackendServer.lastSmsCode("13812345678")!!.matches(Regex("\\d{6}")))
    }

    @Test
    fun wrongCodeAsksForTheImageCaptchaAndTheRightOneLogsIn() {
        val phone = "13900000002"
        val code = askCode(TestSupport.start(LoginActivity::class.java).get(), phone)
        val sms = BackendServer.lastSmsCode(phone)!!
        // Always types a code that differs from the real one, choosing 111111 only when the real
        // code is 000000.
        typeCode(code, if (sms == "000000") "111111" else "000000")
        waitUntil("captcha dialog") { (ShadowDialog.getLatestDialog() as? CustomDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        val image = dialog.findViewById<ImageView>(R.id.iv_code_verification_code)
        waitUntil("captcha image") { image.drawable != null }
        val shown = image.drawable
        dialog.findViewById<View>(R.id.iv_refresh_verification_code).performClick()
        // The refresh must load a different Drawable object; the identity check, not equality,
        // tells a reload from the first image.
        waitUntil("new captcha image") { image.drawable != null && image.drawable !== shown }
        dialog.findViewById<View>(R.id.btn_ok_verification_code).performClick()
        // Confirming with an empty captcha field only shows a toast.
        assertEquals("请输入图形验证码", lastToast())
        // The right SMS code is put back before confirming with the captcha BackendServer issued
        // for this number.
        code.findViewById<VerificationCodeView>(R.id.icv).editText.setText(sms)
        dialog.findViewById<EditText>(R.id.et_code_verification_code).setText(BackendServer.lastCaptcha(phone))
        dialog.findViewById<View>(R.id.btn_ok_verification_code).performClick()
        waitUntil("login") { code.isFinishing }
        assertEquals(phone, BackendServer.phoneOf(UmInfoApplication.instance.token))
    }

    @Test
    fun closingTheScreenWhileItsRequestIsPendingReportsNothing() {
        val login = TestSupport.start(LoginActivity::class.java)
        // The stand-in answers under this lock, so holding it keeps the request pending.
        synchronized(BackendServer::class.java) {
            login.get().findViewById<EditText>(R.id.et_phone).setText("13812345670")
            login.get().findViewById<CheckBox>(R.id.checkbox).isChecked = true
            login.get().findViewById<View>(R.id.btn_getcode).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            login.pause().stop().destroy()
            // Five short rounds of real sleep and idling, still inside the lock, let anything the
            // screen posted run before the answer can come.
            repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        }
        // After the lock is released, the loading dialog is closed, and the destroyed screen shows
        // no toast and starts no activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, lastToast())
        assertEquals(null, shadowOf(login.get()).nextStartedActivity)
    }

    @Test
    fun weChatNeedsItsAppAndTheCodeItHandsBackLogsIn() {
        val login = TestSupport.start(LoginActivity::class.java).get()
        login.findViewById<View>(R.id.iv_wxlogin).performClick()
        assertEquals("您还未安装微信客户端！", lastToast())
        val cancelled = weChatAnswers(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals(null, shadowOf(cancelled).nextStartedActivity)
        val token = weChatLogin()
        assertTrue(BackendServer.hasToken(token))
        // The new WeChat user has no phone yet, whether phoneOf returns null or an empty string.
        assertEquals("", BackendServer.phoneOf(token) ?: "")
    }

    @Test
    fun weChatOnlyUserIsSentToBindAPhone() {
        val token = weChatLogin()
        val main = TestSupport.start(MainActivity::class.java).get()
        openMineTab(main)
        // Opening the mine tab with a WeChat-only session makes main start the binding screen.
        waitUntil("needBind") { shadowOf(main).peekNextStartedActivity() != null }
        val bind = TestSupport.next(main, BindingPhoneActivity::class.java)
        val ok = bind.findViewById<Button>(R.id.btn_ok)
        // "136" plus 8 random digits gives an 11-digit number, likely new to BackendServer;
        // dropping its first digit gives 10 digits, which must keep the button disabled.
        val phone = "136" + (10000000 + kotlin.random.Random.nextInt(90000000))
        bind.findViewById<EditText>(R.id.et_phone).setText(phone.substring(1))
        assertFalse(ok.isEnabled)
        bind.findViewById<EditText>(R.id.et_phone).setText(phone)
        assertTrue(ok.isEnabled)
        val explain = bind.findViewById<TextView>(R.id.tv_explain)
        (explain.text as Spanned).getSpans(0, explain.text.length, ClickableSpan::class.java).single().onClick(explain)
        assertEquals(WebViewActivity::class.java.name, shadowOf(bind).nextStartedActivity.component?.className)
        ok.performClick()
        waitUntil("code screen") { shadowOf(bind).peekNextStartedActivity() != null }
        val code = TestSupport.next(bind, LoginCodeActivity::class.java)
        typeCode(code, BackendServer.lastSmsCode(phone)!!)
        waitUntil("binding") { code.isFinishing }
        // The code binds the number to the WeChat token instead of creating a new login.
        assertEquals(phone, BackendServer.phoneOf(token))
        result(bind, code)
        assertTrue(bind.isFinishing)
        // The binding screen finishes with RESULT_OK once the code screen's result is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
    }

    @Test
    fun unknownTokenClearsTheSessionClosesOtherScreensAndOpensLogin() {
        TestSupport.loginAs("13800000001")
        // A token BackendServer never issued, set over a valid login.
        UmInfoApplication.instance.token = "expired"
        val other = TestSupport.start(AboutUsActivity::class.java).get()
        val main = TestSupport.start(MainActivity::class.java).get()
        openMineTab(main)
        waitUntil("401") { UmInfoApplication.instance.token.isEmpty() }
        assertEquals("", UmInfoApplication.instance.phone)
        assertEquals("登录失效，请重新登录", lastToast())
        assertTrue(other.isFinishing)
        assertFalse(main.isFinishing)
        TestSupport.next(main, LoginActivity::class.java)
    }

    @Test
    fun offlineSnackbarOpensTheSystemSettings() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Makes the active network a disconnected Wi-Fi network, so the login screen shows its
        // offline notice when it starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val login = TestSupport.start(LoginActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请检查网络设置", login.findViewById<TextView>(R.id.snackbar_text).text.toString())
        val action = login.findViewById<Button>(R.id.snackbar_action)
        assertEquals("现在去", action.text.toString())
        action.performClick()
        // The snackbar action opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(login).nextStartedActivity.action)
    }
}
