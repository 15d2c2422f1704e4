/*
 * Robolectric tests of the home tab. Each test starts from TestSupport.freshInstall, may log in
 * with TestSupport.loginAs, opens MainActivity and drives the feed's RecyclerView against
 * BackendServer's data. openHome waits for topics and the banner header. row turns a topic id into
 * its visible row, and frames advances the main looper so layout and posted work run. Network
 * answers arrive asynchronously, so outcomes are polled with TestSupport.waitUntil, not read right
 * after a tap.
 */
package com.rallator.android

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.previewlibrary.GPreviewActivity
import com.previewlibrary.GPreviewBuilder
import com.rallator.android.bean.NineGridImageBean
import com.rallator.android.bean.request.PostTopicRequest
import com.rallator.android.constants.UrlConfig
import com.rallator.android.http.NetworkModule
import com.rallator.android.ninegridimgeview.NineGridImageView
import com.rallator.android.ui.MainActivity
import com.rallator.android.ui.WebViewActivity
import com.rallator.android.ui.home.HomeFragment
import com.rallator.android.ui.home.HomeTopicAdapter
import com.rallator.android.ui.login.LoginActivity
import com.rallator.android.ui.postmessage.PostMessageActivity
import com.rallator.backend.BackendServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home tab: feed, refresh and paging, detail pages, like, share, picture preview, the post button. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Every test begins with no login and the backend's starting topics.
        TestSupport.freshInstall()
    }

    private fun openHome(): HomeFragment {
        main = TestSupport.start(MainActivity::class.java).get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Banners and topics come from separate requests, so both the data and the banner header
        // must be present.
        TestSupport.waitUntil("feed") { adapter(home).data.isNotEmpty() && adapter(home).headerLayoutCount == 1 }
        // the banner may come after the topics and then sits above them, as a user scrolls up to it
        list(home).scrollToPosition(0)
        frames()
        return home
    }

    private fun list(home: HomeFragment) = home.requireView().findViewById<RecyclerView>(R.id.recyclerview)
    private fun adapter(home: HomeFragment) = list(home).adapter as HomeTopicAdapter
    /**
     * Runs the paused main looper for ms of fake time, 50 by default, so layout passes and posted
     * callbacks run.
     */
    private fun frames(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    /**
     * Posts a topic straight through the API as whoever is logged in, with no images and type
     * "common"; the content is the title plus a suffix.
     */
    private fun post(title: String) = runBlocking { NetworkModule.getApiService().postTopic(PostTopicRequest("$title 正文", "", "common", title)).await() }

    /** The row of topic [refId], scrolled into view. */
    private fun row(home: HomeFragment, refId: String): View {
        val index = adapter(home).data.indexOfFirst { it.topicRefId == refId }
        assertTrue("$refId not on the list", index >= 0)
        // Adapter positions include header rows, so with the banner header, data index 0 is
        // position 1.
        val pos = index + adapter(home).headerLayoutCount
        list(home).scrollToPosition(pos)
        frames()
        // The holder exists only after scrollToPosition plus a layout pass, which frames provides.
        return list(home).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun assertOpened(title: String, url: String) {
        // nextStartedActivity removes the intent it returns, so each assertOpened checks the next
        // start in order.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals(title, intent.getStringExtra("title"))
        assertEquals(url, intent.getStringExtra("url"))
    }

    @Test
    fun feedShowsBannerAndFirstPageOfTopics() {
        TestSupport.loginAs("13900000002")
        // Six paragraphs joined by blank lines make one content long enough to be cut, and the
        // title is empty.
        runBlocking { NetworkModule.getApiService().postTopic(PostTopicRequest((1..6).joinToString("\n\n") { "第${it}段内容比较长" }, "", "common", "")).await() }
        val home = openHome()
        val seen = BackendServer.topics()
        // The first page must be the backend's first 20 topics, in the backend's order.
        assertEquals(seen.take(20).map { it["topicRefId"].asString }, adapter(home).data.map { it.topicRefId })
        val pager = (adapter(home).headerLayout!!.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)

        val t5 = row(home, "t5")
        // Name, the backend's postTime, title and the like, share and comment counts of topic t5,
        // read as shown text.
        assertEquals(listOf("财经观察员", seen.first { it["topicRefId"].asString == "t5" }["postTime"].asString, "今天市场怎么看？", "12", "3", "5"),
            listOf(R.id.tv_name, R.id.tv_time, R.id.tv_title, R.id.tv_like, R.id.tv_share, R.id.tv_comment).map { text(t5, it) })
        assertEquals(3, t5.findViewById<NineGridImageView>(R.id.iv_content).childCount)
        assertTrue(text(t5, R.id.tv_content).startsWith("早盘高开低走"))
        val avatar = t5.findViewById<ImageView>(R.id.ic_icon)
        // The avatar loads asynchronously; it counts as loaded once the drawable is no longer the
        // placeholder resource.
        TestSupport.waitUntil("avatar") { avatar.drawable != null && shadowOf(avatar.drawable).createdFromResId != R.drawable.ic_home_user_n }

        // Robolectric breaks lines at newlines only: the six paragraphs are the long content here
        val t4 = row(home, adapter(home).data.first().topicRefId!!)
        // The newest topic, posted above, expects the phone as the poster's name and label texts
        // in place of the three counts.
        assertEquals(listOf("13900000002", "点赞", "分享", "评论"), listOf(R.id.tv_name, R.id.tv_like, R.id.tv_share, R.id.tv_comment).map { text(t4, it) })
        assertEquals(View.GONE, t4.findViewById<View>(R.id.tv_title).visibility)
        assertEquals(View.GONE, t4.findViewById<View>(R.id.iv_content).visibility)
        val content = text(t4, R.id.tv_content)
        // The cut keeps the first three paragraphs and the start of the fourth, then ends in the
        // "...全文" link; the fifth paragraph must be gone.
        assertTrue(content, content.startsWith("第1段内容比较长\n第2段内容比较长\n第3段内容比较长\n第4") && content.endsWith("...全文") && "第5段" !in content)
    }

    @Test
    fun pullToRefreshReplacesTheListAndPagingLoadsUntilTheEnd() {
        TestSupport.loginAs("13900000002")
        // Tops the backend up to 21 topics, one more than a page; repeat does nothing when the
        // count is zero or below.
        repeat(21 - BackendServer.topics().size) { post("凑数帖$it") }
        val home = openHome()
        assertEquals(20, adapter(home).data.size)
        // Scrolling to the last item, the load-more footer, asks for the next page; 300 ms lets
        // that callback fire.
        list(home).scrollToPosition(adapter(home).itemCount - 1)
        frames(300)
        TestSupport.waitUntil("next page") { adapter(home).data.size == BackendServer.topics().size }
        list(home).scrollToPosition(adapter(home).itemCount - 1)
        frames(300)
        // Once a short page has loaded, the footer must show only its end-of-list text.
        val footer = list(home).findViewHolderForAdapterPosition(adapter(home).itemCount - 1)!!.itemView as ViewGroup
        assertEquals(listOf("没有更多了"), (0 until footer.childCount).map { footer.getChildAt(it) as TextView }
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() })

        list(home).scrollToPosition(0)
        frames()
        val swipe = home.requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // setRefreshing does not call the listener, so the private mListener is read by reflection
        // and called as a pull gesture would.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner is on at once, as loadData sets it before sending the request.
        assertTrue(swipe.isRefreshing)
        TestSupport.waitUntil("refresh") { adapter(home).data.size == 20 }
        assertEquals(BackendServer.topics().take(20).map { it["topicRefId"].asString }, adapter(home).data.map { it.topicRefId })
        // The refresh's finishing lambda has switched the spinner off by the time the list is
        // replaced.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun bannerRowAndCommentTapsOpenTheirPages() {
        val home = openHome()
        val pager = (adapter(home).headerLayout!!.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager
        // The tapped banner page must open the web screen with that banner's title and link.
        pager.getChildAt(1).performClick()
        assertOpened("市场周报", "https://www.example.com/weekly")
        // A row tap and a comment tap both open the detail page built from UrlConfig.baseUrl and
        // the topic's refId.
        row(home, "t5").performClick()
        assertOpened("帖子正文", "${UrlConfig.baseUrl}/#/postDetail?refId=t5")
        row(home, "t6").findViewById<View>(R.id.tv_comment).performClick()
        assertOpened("帖子正文", "${UrlConfig.baseUrl}/#/postDetail?refId=t6")
    }

    @Test
    fun likeChangesAtOnceAndASecondTapUndoesIt() {
        // loginAs returns the token, which keys the backend's record of this user's likes.
        val token = TestSupport.loginAs("13800000001")
        val home = openHome()
        val liked = row(home, "t6").findViewById<TextView>(R.id.tv_like)
        // Topic t6 is already liked by this user in the backend data, so its count shows in the
        // highlight colour.
        assertEquals("2" to Color.parseColor("#FF8900"), liked.text.toString() to liked.currentTextColor)
        val like = row(home, "t5").findViewById<TextView>(R.id.tv_like)
        like.performClick()
        // Count, colour and icon change before the request finishes; the backend is checked
        // afterwards with waitUntil.
        assertEquals("13" to Color.parseColor("#FF8900"), like.text.toString() to like.currentTextColor)
        assertEquals(R.drawable.ic_home_like_s, shadowOf(like.compoundDrawables[0]).createdFromResId)
        TestSupport.waitUntil("like recorded") { "t5" in BackendServer.likedTopics(token) }
        // A second tap restores the count, colour and icon and removes the like on the server.
        like.performClick()
        assertEquals("12" to Color.parseColor("#666666"), like.text.toString() to like.currentTextColor)
        assertEquals(R.drawable.ic_home_like_n, shadowOf(like.compoundDrawables[0]).createdFromResId)
        TestSupport.waitUntil("unlike recorded") { "t5" !in BackendServer.likedTopics(token) }
    }

    @Test
    fun likeWhileLoggedOutSendsTheUserToLogin() {
        val home = openHome()
        row(home, "t5").findViewById<TextView>(R.id.tv_like).performClick()
        // Without a login the like cannot go through; the test waits for the app to open
        // LoginActivity and checks the expired-login toast.
        TestSupport.waitUntil("login opened") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertEquals("登录失效，请重新登录", TestSupport.lastToast())
    }

    @Test
    fun shareRaisesTheRowsShareCount() {
        val home = openHome()
        val share = row(home, "t4").findViewById<TextView>(R.id.tv_share)
        share.performClick()
        // The count changes only after an asynchronous step, hence the wait.
        TestSupport.waitUntil("shared") { share.text.toString() == "1" }
    }

    @Test
    fun pictureTapOpensThePreviewAtThatPicture() {
        val home = openHome()
        // Taps the second picture of t5's grid.
        row(home, "t5").findViewById<ViewGroup>(R.id.iv_content).getChildAt(1).performClick()
        val preview = TestSupport.next(main, GPreviewActivity::class.java)
        // The preview opens at the tapped index and holds every picture of the topic in order,
        // read back through getUrl, which returns mUrl.
        assertEquals(1, preview.intent.getIntExtra("position", -1))
        val pictures = preview.intent.getParcelableArrayListExtra<NineGridImageBean>(GPreviewBuilder.KEY_DATA)!!
        assertEquals(adapter(home).data.first { it.topicRefId == "t5" }.imageUrls, pictures.map { it.getUrl() })
    }

    @Test
    fun postButtonLogsInFirstThenPostsAndTheFeedShowsTheNewTopic() {
        val home = openHome()
        val button = home.requireView().findViewById<TextView>(R.id.toolbar_action_right)
        assertEquals("发帖", button.text.toString())
        button.performClick()
        // While logged out, the post button opens LoginActivity for a result.
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        TestSupport.loginAs("13700000003")
        // After logging in, a RESULT_OK from the login screen makes the home tab go straight on to
        // the post screen.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertEquals(PostMessageActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component?.className)

        // Now that the user is logged in, the button opens the post screen directly.
        button.performClick()
        val posting = shadowOf(main).nextStartedActivityForResult
        assertEquals(PostMessageActivity::class.java.name, posting.intent.component?.className)
        post("小鹿的新帖")
        // The topic is posted through the API, and then RESULT_OK arrives as the post screen's
        // result; the feed must then show the new topic first.
        shadowOf(main).receiveResult(posting.intent, Activity.RESULT_OK, null)
        TestSupport.waitUntil("new topic") { adapter(home).data.first().title == "小鹿的新帖" }
        val row = row(home, adapter(home).data.first().topicRefId!!)
        // The new row shows the poster's nickname and the posted title.
        assertEquals(listOf("小鹿", "小鹿的新帖"), listOf(text(row, R.id.tv_name), text(row, R.id.tv_title)))
    }
}
