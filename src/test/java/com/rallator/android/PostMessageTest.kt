/*
 * Robolectric checks of PostMessageActivity against BackendServer: when the publish button is
 * enabled, the caps on title and content, the picture grid filled by a faked Matisse result,
 * removing, dragging and previewing pictures, publishing with and without pictures, a failed
 * upload, and keeping or dropping a draft. setUp logs a phone user in and grants camera and
 * storage permissions, so the picker opens without a permission prompt. The grid helpers read the
 * adapter's NineGridImageBean list, where a bean whose url is "add" is the add tile. Data index i
 * sits at adapter position i+1, because position 0 does not hold a data item.
 */
package com.rallator.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.previewlibrary.GPreviewActivity
import com.previewlibrary.GPreviewBuilder
import com.rallator.android.TestSupport.lastToast
import com.rallator.android.TestSupport.waitUntil
import com.rallator.android.bean.NineGridImageBean
import com.rallator.android.ui.postmessage.PostMessageActivity
import com.rallator.backend.BackendServer
import com.zhihu.matisse.Matisse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/** Posting: publish button and text limits, pictures (pick, remove, drag, preview), publishing, drafts. */
@RunWith(RobolectricTestRunner::class)
class PostMessageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept so the draft, which is stored in the SPUtils file named by the token, can be checked
     * after publishing.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        TestSupport.freshInstall()
        token = TestSupport.loginAs("13700000003")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Moves the main looper's clock on by 100 ms, so posted tasks and any delayed ones due by then
     * run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun open() = TestSupport.start(PostMessageActivity::class.java).get().also { idle() }
    private fun edit(a: Activity, id: Int) = a.findViewById<EditText>(id)
    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerview)
    private fun urls(a: Activity) = (grid(a).adapter as BaseQuickAdapter<*, *>).data.map { (it as NineGridImageBean).url }
    /**
     * The looper is idled first so the RecyclerView has laid out new items; !! fails if the tile
     * at that position is not laid out.
     */
    private fun tile(a: Activity, i: Int): View { idle(); return grid(a).findViewHolderForAdapterPosition(i + 1)!!.itemView }
    private fun publish(a: Activity) = a.findViewById<TextView>(R.id.toolbar_action_right)

    /**
     * Writes a 40x30 image of one color into the cache dir and returns its path. ImageIO names the
     * JPEG writer "jpeg", so b.jpg is written as "jpeg", while png is kept as it is.
     */
    private fun image(name: String, rgb: Int): String {
        val im = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        im.createGraphics().run { color = java.awt.Color(rgb); fillRect(0, 0, 40, 30) }
        val f = File(app.cacheDir, name)
        ImageIO.write(im, f.extension.replace("jpg", "jpeg"), f)
        return f.path
    }

    /** Taps the "add" tile and answers the picker with [paths]; returns how many the picker was asked for. */
    private fun pick(a: Activity, vararg paths: String): Int {
        // While there is room, the last data item is the add tile, so index size-1 taps it.
        tile(a, urls(a).size - 1).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        // The picked paths are handed back under Matisse's selection-path extra, which is the
        // result the screen reads.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(*paths)))
        idle()
        // The requested maximum shows how many slots are left: 3 with none picked and 1 after two,
        // so the grid holds at most 3 pictures.
        return req.intent.getIntExtra(Matisse.EXTRA_MAX_SELECTABLE, 0)
    }

    /** The custom dialog shows [text]; taps the button labelled [button]. */
    private fun answer(text: String, button: String) {
        val d = ShadowDialog.getLatestDialog()
        assertEquals(text, d.findViewById<TextView>(R.id.tv_title_custom_title).text.toString())
        // single throws unless exactly one of the two buttons carries the given label.
        listOf(R.id.btn_cancel_custom_title, R.id.btn_confirm_custom_title).map { d.findViewById<TextView>(it) }
            .single { it.text.toString() == button }.performClick()
        idle()
    }

    /**
     * Only files that are not empty count, so a copy still being written is not yet seen as saved.
     */
    private fun savedJpegs(a: Activity) = a.getExternalFilesDir(PostMessageActivity.IMAGE_DIR_NAME)!!.listFiles().orEmpty().filter { it.length() > 0 }

    @Test
    fun publishIsEnabledByTextAndTitleAndContentAreCut() {
        val a = open()
        assertFalse(publish(a).isEnabled)
        // Disabled, the button text is white at the 0x99 alpha; enabled, it turns fully white.
        assertEquals(Color.parseColor("#99FFFFFF"), publish(a).currentTextColor)
        edit(a, R.id.et_content).setText("正文")
        assertTrue(publish(a).isEnabled)
        assertEquals(Color.WHITE, publish(a).currentTextColor)
        // Content made only of spaces counts as empty and disables the button again.
        edit(a, R.id.et_content).setText("  ")
        assertFalse(publish(a).isEnabled)
        edit(a, R.id.et_title).setText("标".repeat(81))
        // The content is still only spaces here, so a title alone is enough to enable publishing.
        assertTrue(publish(a).isEnabled)
        // An 81-character title is cut to 80 and a toast is shown; content is cut in the same way,
        // from 501 to 500.
        assertEquals(80, edit(a, R.id.et_title).length())
        assertEquals("标题不能超过80字", lastToast())
        edit(a, R.id.et_content).setText("字".repeat(501))
        assertEquals(500, edit(a, R.id.et_content).length())
        assertEquals("内容不能超过500字", lastToast())
    }

    @Test
    fun picturesArePickedRemovedReorderedAndPreviewed() {
        val a = open()
        val (p1, p2, p3) = listOf(image("a.png", 0xff0000), image("b.jpg", 0x00ff00), image("c.png", 0x0000ff))
        assertEquals(listOf("add"), urls(a))
        assertEquals(3, pick(a, p1, p2))
        assertEquals(listOf(p1, p2, "add"), urls(a))
        waitUntil("pictures shown") { (0..1).all { (tile(a, it).findViewById<ImageView>(R.id.iv_picture).drawable != null) } }
        // Asked for only 1, the third picture fills the grid, and the add tile is gone.
        assertEquals(1, pick(a, p3))
        assertEquals(listOf(p1, p2, p3), urls(a))
        // Closing the third tile removes p3, and the add tile comes back.
        tile(a, 2).findViewById<View>(R.id.view_close).performClick()
        idle()
        assertEquals(listOf(p1, p2, "add"), urls(a))

        val rv = grid(a)
        // An ItemTouchHelper attaches itself as an item decoration, which is how it is found here.
        val touch = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is in a private field with no getter, so reflection is used to reach it.
        val cb = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touch) as ItemTouchHelper.Callback
        val first = rv.findViewHolderForAdapterPosition(1)!!
        assertTrue(cb.isLongPressDragEnabled)
        // Selecting, moving onto the next tile and clearing the view act out one long-press drag,
        // moving the first picture onto the second.
        cb.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG)
        assertTrue(cb.onMove(rv, first, rv.findViewHolderForAdapterPosition(2)!!))
        cb.clearView(rv, first)
        idle()
        assertEquals(listOf(p2, p1, "add"), urls(a))
        // The ViewModel keeps only the picture paths, without the add tile, and in their new
        // order.
        assertEquals(listOf(p2, p1), PostMessageActivity.getViewModel(a as PostMessageActivity).pictures!!.value)

        tile(a, 1).performClick()
        val preview = TestSupport.next(a, GPreviewActivity::class.java)
        // Tapping the second tile opens the preview at index 1, with a list that has no add tile.
        assertEquals(1, preview.intent.getIntExtra(GPreviewBuilder.KEY_POSITION, -1))
        assertEquals(listOf(p2, p1), preview.intent.getParcelableArrayListExtra<NineGridImageBean>(GPreviewBuilder.KEY_DATA)!!.map { it.getUrl() })
    }

    @Test
    fun publishUploadsThePicturesAndPostsTheTopic() {
        val a = open()
        val (p1, p2) = listOf(image("a.png", 0xff0000), image("b.jpg", 0x00ff00))
        pick(a, p1, p2)
        edit(a, R.id.et_title).setText("带图的帖子")
        edit(a, R.id.et_content).setText("两张图")
        waitUntil("pictures saved") { savedJpegs(a).size == 2 }
        // Each saved copy's name contains the MD5 of its source path, which ties each source to
        // its copy.
        val saved = listOf(p1, p2).map { p -> savedJpegs(a).single { it.name.contains(com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(p)) }.readBytes() }
        publish(a).performClick()
        answer("您确定要发布帖子吗?", "确定发布")
        waitUntil("posted") { a.isFinishing }
        assertEquals("发帖成功", lastToast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // BackendServer puts new topics first, so index 0 is the one just posted.
        val topic = BackendServer.topics()[0]
        assertEquals("带图的帖子", topic["title"].asString)
        assertEquals("两张图", topic["content"].asString)
        // Each image URL is fetched from BackendServer, and the bytes are compared in order with
        // the saved copies.
        val images = topic["imageUrls"].asJsonArray.map { URL(it.asString).readBytes() }
        assertEquals(2, images.size)
        saved.zip(images).forEach { (s, i) -> assertArrayEquals(s, i) }
        // After a successful post the draft under this user's SPUtils file is empty.
        assertEquals("", SPUtils.getInstance(token).getString("postmessagecache"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFailedUploadKeepsTheScreenAndPostsNothing() {
        val a = open()
        val before = BackendServer.topics().size
        // This path points to a file that was never written, so the upload is expected to fail.
        pick(a, File(app.cacheDir, "gone.png").path)
        edit(a, R.id.et_title).setText("发不出去")
        publish(a).performClick()
        answer("您确定要发布帖子吗?", "确定发布")
        // The check waits for the progress dialog to close, which happens after the upload answer
        // comes back.
        waitUntil("upload failed") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("获取数据失败", lastToast())
        assertFalse(a.isFinishing)
        assertEquals("发不出去", edit(a, R.id.et_title).text.toString())
        assertEquals(before, BackendServer.topics().size)
    }

    @Test
    fun publishWithoutPicturesPostsAtOnce() {
        val a = open()
        edit(a, R.id.et_content).setText("只有正文")
        publish(a).performClick()
        answer("您确定要发布帖子吗?", "确定发布")
        waitUntil("posted") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("只有正文", BackendServer.topics()[0]["content"].asString)
        // A post with no pictures sends an empty image list.
        assertEquals(0, BackendServer.topics()[0]["imageUrls"].asJsonArray.size())
    }

    @Test
    fun backKeepsOrDropsTheDraft() {
        var a = open()
        a.onBackPressed()
        assertTrue(a.isFinishing)
        // An empty screen closes on back with no draft dialog.
        assertNull(ShadowDialog.getLatestDialog())

        val screen = TestSupport.start(PostMessageActivity::class.java)
        val p1 = image("a.png", 0xff0000)
        pick(screen.get(), p1)
        // A rotation keeps the picked pictures, and later a drafted one, once each.
        a = screen.recreate().get().also { idle() }
        assertEquals(listOf(p1, "add"), urls(a))
        edit(a, R.id.et_title).setText("草稿标题")
        edit(a, R.id.et_content).setText("草稿正文")
        a.onBackPressed()
        // Keeping the draft stores title, content and pictures, and then the screen closes.
        answer("您需要保留草稿再退出吗?", "保留")
        assertTrue(a.isFinishing)

        // A fresh screen is recreated as well, so the restored draft is checked to survive a
        // rotation.
        a = TestSupport.start(PostMessageActivity::class.java).recreate().get().also { idle() }
        assertEquals("草稿标题", edit(a, R.id.et_title).text.toString())
        assertEquals("草稿正文", edit(a, R.id.et_content).text.toString())
        assertEquals(listOf(p1, "add"), urls(a))
        a.onBackPressed()
        // Dropping the draft clears it, so the next screen opens empty, with only the add tile.
        answer("您需要保留草稿再退出吗?", "不保留")
        assertTrue(a.isFinishing)

        a = open()
        assertEquals("", edit(a, R.id.et_title).text.toString())
        assertEquals(listOf("add"), urls(a))
    }
}
