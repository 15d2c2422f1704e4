/*
 * Checks the launch path under Robolectric: the splash screen waits out a timer on the main
 * looper. On a first launch it then opens the guide, whose last picture clears the isFirstOpen
 * flag in SPUtils and opens the main screen. A later launch goes straight to main, and a recreated
 * splash still starts only one next screen. waitForTimer advances looper time in 100 ms steps
 * until the splash is finishing. The exit test catches System.exit with a temporary
 * SecurityManager so the test process survives.
 */
package com.rallator.android

import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rallator.android.TestSupport.lastToast
import com.rallator.android.ui.GuideActivity
import com.rallator.android.ui.MainActivity
import com.rallator.android.ui.home.HomeFragment
import com.rallator.android.ui.home.HomeTopicAdapter
import com.rallator.android.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Launch: splash, guide on a first launch, then the main screen; the double-back exit. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() {
        // Prints what freshInstall returns before each test.
        println("backend stand-in: " + TestSupport.freshInstall())
    }

    /** Lets the splash delay pass on the main looper's clock. */
    private fun waitForTimer(splash: SplashActivity) =
        TestSupport.waitUntil("splash timer", 5000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); splash.isFinishing }

    /**
     * recreate() destroys and rebuilds the splash, so a timer left by the first instance could
     * also fire; exactly one started activity must result.
     */
    @Test
    fun recreatedSplashOpensTheNextScreenOnce() {
        val splash = TestSupport.start(SplashActivity::class.java).recreate()
        waitForTimer(splash.get())
        // Real time is given to any background work before the queue of started activities is
        // read.
        Thread.sleep(200)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // generateSequence stops at the first null, so this lists every activity started and
        // requires exactly one, the guide.
        assertEquals(listOf(GuideActivity::class.java.name), generateSequence { app.nextStartedActivity }.map { it.component?.className }.toList())
    }

    @Test
    fun firstLaunchGoesThroughTheGuideToMainAndSecondLaunchSkipsIt() {
        val splash = TestSupport.start(SplashActivity::class.java).get()
        println("splash screen shown")
        waitForTimer(splash)
        val guide = TestSupport.next(splash, GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.viewpager)
        // The guide has three pages, each set in turn before the last one is reached.
        assertEquals(3, pager.adapter!!.count)
        for (page in 0..2) {
            pager.currentItem = page
            println("guide page ${page + 1} of ${pager.adapter!!.count}")
        }
        // The flag is still unset, default true, until the last picture is tapped.
        assertTrue(SPUtils.getInstance().getBoolean("isFirstOpen", true))
        TestSupport.waitUntil("last page") { guide.currentPosition == 2 }
        (0 until pager.childCount).map { pager.getChildAt(it) as ImageView }
            .first { shadowOf(it.drawable).createdFromResId == R.drawable.ic_guide3 }.performClick()
        // Tapping the third picture stores isFirstOpen as false, which is what makes the next
        // launch skip the guide.
        assertFalse(SPUtils.getInstance().getBoolean("isFirstOpen", true))
        val main = TestSupport.next(guide, MainActivity::class.java)
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        // The bottom navigation has exactly three items, in this order.
        assertEquals(listOf("首页", "资讯", "我的"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        println("main screen: tabs " + (0 until nav.menu.size()).map { nav.menu.getItem(it).title })
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val feed = home.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // The home feed must load at least one topic once main is reached.
        TestSupport.waitUntil("home feed") { (feed.adapter as HomeTopicAdapter).data.isNotEmpty() }
        println("home feed: " + (feed.adapter as HomeTopicAdapter).data.map { it.title })

        // A second splash in the same install goes to MainActivity, since isFirstOpen is now
        // false.
        val again = TestSupport.start(SplashActivity::class.java).get()
        waitForTimer(again)
        TestSupport.next(again, MainActivity::class.java)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = TestSupport.start(MainActivity::class.java).get()
        // The first back press only shows a toast and keeps the activity open.
        main.onBackPressed()
        assertEquals("再按一次退出", lastToast())
        assertFalse(main.isFinishing)
        val exits = ArrayList<Int>()
        // The SecurityManager records the status passed to System.exit and throws, so the JVM
        // keeps running; checkPermission is empty so every other check is allowed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit") }
            override fun checkPermission(perm: java.security.Permission?) {}
        })
        try {
            // The second press calls System.exit, and the SecurityException from checkExit is
            // expected and swallowed.
            main.onBackPressed()
        } catch (expected: SecurityException) {
        } finally {
            // Removed in finally so later tests run without the SecurityManager.
            System.setSecurityManager(null)
        }
        // Exactly one exit, with status 0, and the activity is finishing as well.
        assertEquals(listOf(0), exits)
        assertTrue(main.isFinishing)
        // Drains the tasks queued by finishing before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
