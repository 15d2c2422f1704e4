/*
 * Builds a screen for composing a post: a header with title and content fields sits above a
 * three-column grid of chosen pictures that the user can reorder by dragging. The picture paths
 * live in the view model, and the grid is always rebuilt from that list, with a trailing add tile
 * while fewer than maxLength pictures are held. initViews must run before initData, because
 * initData fills the header fields and the adapter that initViews creates. Drafts are kept as JSON
 * under the "postmessagecache" key in a preferences store chosen by the user's token, and an
 * observer on the post result finishes the screen.
 */
package com.rallator.android.ui.postmessage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.google.gson.Gson
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.base.BaseActivity
import com.rallator.android.bean.NineGridImageBean
import com.rallator.android.bean.PostMessageBean
import com.rallator.android.util.DialogUtils
import com.rallator.android.util.StatusBarHelper
import com.zhihu.matisse.Matisse
import java.io.File

class PostMessageActivity : BaseActivity() {

    /**
     * Forwarders to private members, so classes that hold only the activity can reach the header,
     * view model, adapter and picker without those members being made public.
     */
    companion object {

        const val IMAGE_DIR_NAME = "postmessageimg"
        const val IMAGE_FILE_PREFIX = "postmessage"
        const val APP_DIR_NAME = "uminfo"
        /**
         * URL value that marks the grid's add tile; PostMessageItemTypeSelector maps it to view
         * type 0.
         */
        const val ADD_PLACEHOLDER = "add"
        fun getHeader(activity: PostMessageActivity) = activity.header
        fun getViewModel(activity: PostMessageActivity) = activity.viewModel
        fun getMaxLength(activity: PostMessageActivity) = activity.maxLength
        fun getPostMessageAdapter(activity: PostMessageActivity) = activity.postMessageAdapter
        fun pickPictures(activity: PostMessageActivity) = activity.selectPictures()
        /**
         * Writes each item's on-screen bounds and URL through computeBoundsBackward.
         */
        fun updatePictures(activity: PostMessageActivity, list: List<NineGridImageBean>) = activity.computeBoundsBackward(list)
        fun jumpToSettings(activity: PostMessageActivity) = activity.jumpToSetting()
    }

    inner class PostMessageAdapter(list: List<NineGridImageBean>?) :
        BaseItemDraggableAdapter<NineGridImageBean, BaseViewHolder>(list) {

        // Outer activity, used by the image targets created for this adapter
        val activity: PostMessageActivity
            get() = this@PostMessageActivity

        /**
         * Both view types share one layout; convert tells them apart by showing or hiding the
         * delete controls.
         */
        init {
            val selector = PostMessageItemTypeSelector()
            selector.registerItemType(0, R.layout.item_postmessage)
            selector.registerItemType(1, R.layout.item_postmessage)
            setMultiTypeDelegate(selector)
        }

        /**
         * The add tile gets a fixed icon and no delete controls. A picture tile loads its URL at a
         * 480 by 480 override into a SaveImageTarget, which both shows the image and writes a JPEG
         * copy. Registering view_close as a child click target is what routes delete taps to the
         * child click listener.
         */
        override fun convert(helper: BaseViewHolder, item: NineGridImageBean) {
            if (helper.itemViewType == 0) {
                helper.setVisible(R.id.iv_delete, false)
                helper.setVisible(R.id.view_close, false)
                val view: ImageView? = helper.getView(R.id.iv_picture)
                view?.setImageResource(R.drawable.ic_post_picture_n)
            } else {
                helper.setVisible(R.id.iv_delete, true)
                helper.setVisible(R.id.view_close, true)
                Glide.with(this@PostMessageActivity).load(item.url).apply(RequestOptions().override(480, 480)).into(SaveImageTarget(this, helper, item))
                helper.addOnClickListener(R.id.view_close)
            }
        }

    }

    private var postMessageAdapter: PostMessageAdapter? = null
    private lateinit var header: View
    private val viewModel by lazy { ViewModelProviders.of(this).get(PostMessageModel::class.java) }
    /**
     * Picture cap that decides whether the add tile is appended. For example, 2 pictures give 3
     * grid items including the add tile, while 3 pictures give 3 items without it.
     */
    private val maxLength = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_message)
        initViews()
        initData()
    }

    private fun initViews() {
        StatusBarHelper.setStatusBarStyle(this, false)
        val statusBar = findViewById<View>(R.id.statusbar)
        val params = statusBar.layoutParams
        // Sizes the spacer view to the system status bar height.
        params.height = BarUtils.getStatusBarHeight()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = "发帖"
        val tvAction = findViewById<TextView>(R.id.toolbar_action_right)
        tvAction.text = "发布"
        findViewById<TextView>(R.id.toolbar_action_right).textSize = 16F
        // The publish action starts disabled, with translucent white text.
        findViewById<TextView>(R.id.toolbar_action_right).isEnabled = false
        findViewById<TextView>(R.id.toolbar_action_right).setTextColor(Color.parseColor("#99FFFFFF"))
        findViewById<TextView>(R.id.toolbar_action_right).setOnClickListener(PublishClickListener(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_news_arrow_n)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(BackClickListener(this))

        // Inflated without a parent because the adapter owns it as a header row. Adapter positions
        // are therefore shifted by the header count.
        header = LayoutInflater.from(this).inflate(R.layout.header_postmessage, null)
        header.findViewById<EditText>(R.id.et_title).addTextChangedListener(TitleTextWatcher(this))
        header.findViewById<EditText>(R.id.et_content).addTextChangedListener(ContentTextWatcher(this))

        val recycleView = findViewById<RecyclerView>(R.id.recyclerview)
        recycleView.layoutManager = GridLayoutManager(this, 3)
        postMessageAdapter = PostMessageAdapter(null)
        postMessageAdapter?.addHeaderView(header)
        // The drag callback wraps the adapter, and enableDragItem links the same helper back to it
        // so items can be reordered.
        val helper = ItemTouchHelper(ItemDragAndSwipeCallback(postMessageAdapter))
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerview))
        postMessageAdapter?.enableDragItem(helper)
        postMessageAdapter?.setOnItemDragListener(PictureDragListener(this))
        postMessageAdapter?.setOnItemClickListener(PictureClickListener(this))
        postMessageAdapter?.setOnItemChildClickListener(PictureRemoveListener(this))
        findViewById<RecyclerView>(R.id.recyclerview).adapter = postMessageAdapter

        // The initial grid holds only the add tile until initData rebuilds it from the view model.
        val pictures = ArrayList<NineGridImageBean>()
        pictures.add(NineGridImageBean(ADD_PLACEHOLDER))
        postMessageAdapter?.setNewData(pictures)

        // Empties the app-specific folder of saved JPEG copies each time the screen is created,
        // then makes sure the public Pictures/uminfo folder exists.
        FileUtils.delete(getExternalFilesDir(IMAGE_DIR_NAME))
        val targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        FileUtils.createOrExistsDir("${targetDir.path}${File.separator}${APP_DIR_NAME}")
    }

    /**
     * Opens the system app-details settings page for this package.
     */
    private fun jumpToSetting() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    private fun selectPictures() {

        // PickImagePermissionCallback handles both a grant and a refusal of camera and storage
        // access.
        PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE).callback(PickImagePermissionCallback(this)).request()
    }

    /**
     * Acts only on request code 789 with RESULT_OK. A single returned path is handed to the media
     * scanner as a JPEG, and scan errors are printed and ignored. The result is then merged into
     * the grid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 789 && resultCode == Activity.RESULT_OK) {
            val selected = Matisse.obtainPathResult(data)
            if (selected.size == 1) {
                try {
                    MediaScannerConnection.scanFile(this, arrayOf(selected[0]), arrayOf("image/jpeg"), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Appends to the pictures already held, so they build up across picks.
            viewModel.pictures?.value!!.addAll(selected)
            val pictures = ArrayList<NineGridImageBean>()
            for (picture in viewModel.pictures?.value!!) {
                pictures.add(NineGridImageBean(picture))
            }
            // The same rebuild rule as in initData: the add tile appears only while the count is
            // under maxLength.
            if (viewModel.pictures?.value!!.size < maxLength) {
                pictures.add(NineGridImageBean(ADD_PLACEHOLDER))
            }
            postMessageAdapter?.setNewData(pictures)
        }
    }

    /**
     * For each item, finds iv_picture at adapter position index plus the header count. With one
     * header, list[0] reads position 1. When that view is not attached, the bounds stay an empty
     * Rect of zeros.
     */
    private fun computeBoundsBackward(list: List<NineGridImageBean>) {
        val headerCount = postMessageAdapter?.headerLayoutCount ?: 0
        for (index in 0 until list.size) {
            val view = postMessageAdapter?.getViewByPosition(findViewById<RecyclerView>(R.id.recyclerview), index + headerCount, R.id.iv_picture)
            val rect = Rect()
            if (view != null) {
                (view as ImageView).getGlobalVisibleRect(rect)
            }
            list[index].mBounds = rect
            list[index].mUrl = list[index].url
        }
    }

    /**
     * Only the title and content text are checked, so pictures alone do not trigger the draft
     * dialog. Whitespace-only text counts as empty.
     */
    override fun onBackPressed() {
        if (!header.findViewById<EditText>(R.id.et_title).text.toString().isBlank() ||
            !header.findViewById<EditText>(R.id.et_content).text.toString().isBlank()) {
            DialogUtils.showCustomDialog(this,
                    "您需要保留草稿再退出吗?", "不保留",
                    ExitConfirmCallback(this), "保留",
                    DraftSaveCallback(this))
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The draft is read from the preferences store tied to the current token. A blank string means
     * there is no draft; otherwise the JSON is parsed into a PostMessageBean that fills both text
     * fields.
     */
    private fun initData() {

        val draftString = SPUtils.getInstance(UmInfoApplication.instance.token).getString("postmessagecache")
        if (!draftString.isBlank()) {
            val draft = Gson().fromJson(draftString, PostMessageBean::class.java)
            header.findViewById<EditText>(R.id.et_title).setText(draft.title)
            header.findViewById<EditText>(R.id.et_content).setText(draft.content)
            // A recreated screen's kept view model already holds the draft's pictures.
            if (viewModel.pictures?.value!!.isEmpty()) {
                viewModel.pictures?.value!!.addAll(draft.list)
            }
        }
        // Rebuilds grid items from the view model paths, adding the add tile when below maxLength.
        val pictures = ArrayList<NineGridImageBean>()
        for (picture in viewModel.pictures?.value!!) {
            pictures.add(NineGridImageBean(picture))
        }
        if (viewModel.pictures?.value!!.size < maxLength) {
            pictures.add(NineGridImageBean(ADD_PLACEHOLDER))
        }
        postMessageAdapter?.setNewData(pictures)
        // The observer is tied to this activity's lifecycle.
        viewModel.postResult?.observe(this, PostSuccessObserver(this))
    }

}
