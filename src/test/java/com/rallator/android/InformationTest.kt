/*
 * Drives the Information screen of MainActivity under Robolectric and checks three things: the
 * two-tab switcher, the everyday list, and the news list. For the everyday list it covers paging,
 * the refresh icon and pull-to-refresh. For the news list it covers row layouts, a failing
 * load-more footer and the detail screen. Each test reaches the screen through openInformation,
 * which also stores the activity in main, and then takes the page fragment from the tab's child
 * fragments with page. Time moves only when the paused main looper is idled, so waitFor idles
 * before each check. countAnswers records every loading value the list's ViewModel emits into
 * answers, which lets assertQuiet prove that no request started beyond the expected count. Row
 * checks compare views against the NewsRes items the adapter holds rather than fixed text.
 */
package com.rallator.android

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.rallator.android.bean.response.NewsRes
import com.rallator.android.constants.UrlConfig
import com.rallator.android.ui.MainActivity
import com.rallator.android.ui.WebViewActivity
import com.rallator.android.ui.information.InformationFragment
import com.rallator.android.ui.information.everyday.EveryDayViewModel
import com.rallator.android.ui.information.everyday.EverydayFragment
import com.rallator.android.ui.information.news.NewsFragment
import com.rallator.android.ui.information.news.NewsViewModel
import com.rallator.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Information tab: the two tabs, the 7x24 list and the news list, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class InformationTest {

    /**
     * Set by openInformation; the news test needs it to catch the WebViewActivity started from a
     * row tap.
     */
    private lateinit var main: MainActivity
    /**
     * Counts are cumulative from the moment countAnswers is attached, so every assertQuiet and
     * answers.size check in a test adds to the earlier ones.
     */
    private val answers = ArrayList<Boolean?>()

    @Before
    fun setUp() {
        TestSupport.freshInstall()
    }

    /** Main screen, then the bottom item 资讯 as a user taps it. */
    private fun openInformation(): InformationFragment {
        main = TestSupport.start(MainActivity::class.java).get()
        // Clicks the menu item view so the navigation's own selection listener switches fragments,
        // as a real tap does.
        main.findViewById<View>(R.id.navigation_information).performClick()
        // single() throws if no InformationFragment or more than one is attached, so a duplicate
        // fragment from a second selection fails the test here.
        return main.supportFragmentManager.fragments.filterIsInstance<InformationFragment>().single()
    }

    /**
     * The type parameter is reified so filterIsInstance can match the page class at runtime;
     * single() fails if that page has not been created yet or exists twice.
     */
    private inline fun <reified T> InformationFragment.page(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then, which fires
     * posted callbacks and delayed runnables without real waiting.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The looper is idled before each check because results from background work arrive as posted
     * main-thread tasks and stay invisible until they run.
     */
    private fun waitFor(what: String, done: () -> Boolean) = TestSupport.waitUntil(what) { idle(); done() }

    /** Counts the stand-in's answers as the list's ViewModel reports each one. */
    private fun countAnswers(vm: NewsViewModel) = vm.loadingLiveData!!.observeForever { answers.add(it) }

    /** Lets time pass and asserts that no further answer came (no request started by itself). */
    private fun assertQuiet(expected: Int) {
        // Ten rounds of 300 ms looper time plus 30 ms of real sleep give about 3 s of simulated
        // time, while letting background threads post their work.
        repeat(10) { idle(300); Thread.sleep(30) }
        // expected is the total since countAnswers, not the number of new answers.
        assertEquals(expected, answers.size)
    }

    private fun RecyclerView.row(i: Int): View {
        // A row that is off screen has no view holder, so it is scrolled into view and laid out by
        // the idle before it is looked up.
        scrollToPosition(i)
        idle()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * itemCount includes the load-more footer, so this returns the footer row, and scrolling to it
     * is what starts the next page.
     */
    private fun RecyclerView.last(): View = row(adapter!!.itemCount - 1)

    /**
     * data holds only the loaded items, without the footer, so sizes here count news entries
     * alone.
     */
    private fun RecyclerView.items() = (adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { it as NewsRes }

    private fun View.text(id: Int) = findViewById<TextView>(id).text

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Requires exactly one bold StyleSpan and returns the text it covers; for "【T】body" with only
     * the bracketed part bold, it returns "【T】".
     */
    private fun boldPart(t: CharSequence) = (t as Spanned).getSpans(0, t.length, StyleSpan::class.java)
        .single { it.style == Typeface.BOLD }.let { t.substring(t.getSpanStart(it), t.getSpanEnd(it)) }

    /**
     * ms is epoch milliseconds as a string, as NewsRes.showTime is used throughout; a null fails
     * at the !!.
     */
    private fun fmt(pattern: String, ms: String?) = SimpleDateFormat(pattern, Locale.CHINA).format(Date(ms!!.toLong()))

    /**
     * Finds the TextView inside the tab view whose text equals the tab title, then compares its
     * typeface with the shared bold default.
     */
    private fun isBold(tab: TabLayout.Tab) = (0 until tab.view.childCount).map { tab.view.getChildAt(it) }
        .filterIsInstance<TextView>().single { it.text == tab.text }.typeface == Typeface.defaultFromStyle(Typeface.BOLD)

    /**
     * A tap on a tab moves the pager, and a pager change, standing in for a swipe, moves the tab
     * selection; in both cases exactly the selected tab is bold.
     */
    @Test
    fun tabsFollowTapsAndSwipesAndTheSelectedOneIsBold() {
        val info = openInformation()
        idle()
        val tabs = info.requireView().findViewById<TabLayout>(R.id.tablayout)
        val pager = info.requireView().findViewById<ViewPager>(R.id.viewpager2)
        assertEquals(listOf("7x24", "新闻"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf(true, false), (0..1).map { isBold(tabs.getTabAt(it)!!) })
        tabs.getTabAt(1)!!.view.performClick()
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(false, true), (0..1).map { isBold(tabs.getTabAt(it)!!) })
        // Setting currentItem directly takes the swipe's path through the pager's page-change
        // callback.
        pager.currentItem = 0
        idle()
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(listOf(true, false), (0..1).map { isBold(tabs.getTabAt(it)!!) })
    }

    /**
     * Expects answers in this order: 1 first page, 2 and 3 load-more, 4 the refresh icon, 5 the
     * second page again, 6 the pull. assertQuiet checks the running total at each stage.
     */
    @Test
    fun everydayLoadsWhenShownPagesToTheEndAndReloadsOnRefreshOrPullOnly() {
        val info = openInformation()
        val day = info.page<EverydayFragment>()
        val view = day.requireView()
        // EveryDayViewModel is passed where countAnswers takes a NewsViewModel, so it is counted
        // through the same loadingLiveData.
        countAnswers(ViewModelProviders.of(day).get(EveryDayViewModel::class.java))
        val rv = view.findViewById<RecyclerView>(R.id.recyclerview)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // Waits for both the 20 items and the end of the refresh spinner, so the first load has
        // fully finished before counting.
        waitFor("first page") { rv.items().size == 20 && !swipe.isRefreshing }
        assertQuiet(1)
        val first = rv.items()
        assertEquals("f1", first[0].newsId)
        assertEquals("【" + first[0].title + "】", boldPart(rv.row(0).text(R.id.tv_content)))
        assertEquals(fmt("HH:mm", first[0].showTime), rv.row(0).text(R.id.tv_time).toString())
        // The second row is only checked to begin with its bracketed title, since its bold part
        // may run further.
        assertTrue(boldPart(rv.row(1).text(R.id.tv_content)).startsWith("【" + first[1].title))

        rv.last()
        waitFor("second page") { rv.items().size == 40 }
        rv.last()
        // Pages come as 20 + 20 + 5 = 45, and the ids must follow one after another from f1 with
        // no repeats or gaps.
        waitFor("last page") { rv.items().size == 45 }
        assertEquals((1..45).map { "f$it" }, rv.items().map { it.newsId })
        rv.last()
        // Reaching the end after the short last page must start no request, so the count stays at
        // 3.
        assertQuiet(3)
        val lm = rv.layoutManager as LinearLayoutManager
        val day1 = view.findViewById<TextView>(R.id.currentDay)
        // The date header follows the first visible row, which after scrolling to the end lies
        // deep in the list.
        assertEquals(fmt("yyyy年MM月dd日", rv.items()[lm.findFirstVisibleItemPosition()].showTime), day1.text.toString())
        val deep = day1.text.toString()

        // The refresh icon spins until the answer comes; a second tap meanwhile starts nothing.
        val icon = view.findViewById<View>(R.id.iv_refresh)
        icon.performClick()
        // Two clicks in a row; the count of 4 at the end proves the second tap started nothing.
        icon.performClick()
        // animator is a private field of EverydayFragment, read by reflection to see whether the
        // icon is spinning.
        val spin = EverydayFragment::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(day) as ObjectAnimator
        assertTrue(spin.isRunning && swipe.isRefreshing)
        waitFor("refresh") { !swipe.isRefreshing }
        assertFalse(spin.isRunning)
        // A refresh replaces the list with the first page instead of appending to it.
        assertEquals(20, rv.items().size)
        assertQuiet(4)

        // Pull to refresh, from the second page: the first page again.
        rv.last()
        waitFor("second page again") { rv.items().size == 40 }
        rv.scrollToPosition(0)
        idle()
        // A drag down the middle of the layout: down at y=10, ten moves of 60 px up to y=610, then
        // up, a 600 px pull that must start refreshing.
        val x = swipe.width / 2f
        fun touch(action: Int, y: Float) = swipe.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        for (y in 1..10) touch(MotionEvent.ACTION_MOVE, 10f + y * 60)
        touch(MotionEvent.ACTION_UP, 610f)
        assertTrue(swipe.isRefreshing)
        // The spinner reports the pull when its drop-in animation ends, which Robolectric never draws: end it.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
            .invoke((0 until swipe.childCount).map { swipe.getChildAt(it) }.first { it !is RecyclerView })
        // Six answers means the pull made exactly one request after the five before it.
        waitFor("pull to refresh") { answers.size == 6 && !swipe.isRefreshing }
        // After the pull, the list equals the first page again, and the header shows the first
        // item's date instead of the deep one saved earlier.
        assertEquals(first, rv.items())
        assertEquals(fmt("yyyy年MM月dd日", first[0].showTime), day1.text.toString())
        assertNotEquals(deep, day1.text.toString())
        assertQuiet(6)
    }

    /**
     * Expects answers 1 first page, 2 the failed page, 3 the retry, 4 the short last page; then a
     * row tap opens the detail.
     */
    @Test
    fun newsRowsPagingFooterAndDetail() {
        val info = openInformation()
        idle()
        // The news page is selected with a tap so its own loading starts as it does for a user.
        info.requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.view.performClick()
        val news = info.page<NewsFragment>()
        countAnswers(ViewModelProviders.of(news).get(NewsViewModel::class.java))
        val rv = news.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        waitFor("first page") { rv.items().size == 20 }
        assertQuiet(1)
        val items = rv.items()
        // The first page must be n1 to n20 in order.
        assertEquals((1..20).map { "n$it" }, items.map { it.newsId })
        val plain = rv.row(0)
        // A row without a picture hides the image and allows two title lines, while the next row,
        // with a picture, allows three.
        assertFalse(plain.shown(R.id.iv_picture))
        assertEquals(2, plain.findViewById<TextView>(R.id.tv_title).maxLines)
        assertEquals(items[0].title, plain.text(R.id.tv_title).toString())
        assertEquals("新华社", plain.text(R.id.tv_source).toString())
        assertEquals(fmt("MM-dd HH:mm", items[0].showTime), plain.text(R.id.tv_date).toString())
        val covered = rv.row(1)
        assertTrue(covered.shown(R.id.iv_picture))
        assertEquals(3, covered.findViewById<TextView>(R.id.tv_title).maxLines)

        // The stand-in fails the next page: the footer turns from loading to fail; a tap on it retries.
        val field = BackendServer::class.java.getDeclaredField("news").apply { isAccessible = true }
        // news is a static field, hence the null receiver; setting it to null makes BackendServer
        // fail the next page request.
        val seed = field.get(null)
        field.set(null, null)
        try {
            // The loading footer shows as soon as the end is reached, before the answer arrives.
            assertTrue(rv.last().shown(R.id.load_more_loading_view))
            waitFor("failed page") { answers.size == 2 }
            idle()
            assertTrue(rv.last().shown(R.id.load_more_load_fail_view))
        } finally {
            // Restored in finally so a failed assertion cannot leave the data cleared for the
            // steps that follow.
            field.set(null, seed)
        }
        // Tapping the fail footer retries the same page, which succeeds now that the data is back.
        rv.last().performClick()
        waitFor("second page") { rv.items().size == 40 }
        rv.last()
        // The last page adds 2 items, 40 + 2 = 42, after which the footer switches to the end
        // state.
        waitFor("last page") { rv.items().size == 42 }
        idle()
        assertTrue(rv.last().shown(R.id.load_more_load_end_view))
        assertEquals((1..42).map { "n$it" }, rv.items().map { it.newsId })
        assertQuiet(4)

        rv.row(0).performClick()
        val web = TestSupport.next(main, WebViewActivity::class.java)
        // The detail URL carries the row's newsId, a fixed newsType written with Unicode escapes,
        // and its source, appended unencoded to UrlConfig.baseUrl.
        val url = UrlConfig.baseUrl + "/#/newsDetail?newsId=n1&newsType=\u8981\u95fb\u7cbe\u534e&source=新华社"
        assertEquals(items[0].title, web.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // lastLoadedUrl is the URL the WebView was asked to load, so this checks the exact string
        // built for the first row.
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
