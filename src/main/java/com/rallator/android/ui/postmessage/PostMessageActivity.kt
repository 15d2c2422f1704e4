package com.rallator.android.ui.postmessage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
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
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.google.gson.Gson
import com.previewlibrary.GPreviewBuilder
import com.rallator.android.R
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.base.BaseActivity
import com.rallator.android.bean.NineGridImageBean
import com.rallator.android.bean.PostMessageBean
import com.rallator.android.util.DialogUtils
import com.rallator.android.util.StatusBarHelper
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File

/**
 * Screen for writing a post with a title, body text and up to maxLength pictures. The picture grid
 * always ends with an "add" tile while fewer than maxLength pictures are chosen.
 */
class PostMessageActivity : BaseActivity() {

    companion object {

        const val IMAGE_DIR_NAME = "postmessageimg"
        const val IMAGE_FILE_PREFIX = "postmessage"
        const val APP_DIR_NAME = "uminfo"
        /**
         * Item url that marks the "add" tile rather than a real picture.
         * PostMessageItemTypeSelector gives it type 0.
         */
        const val ADD_PLACEHOLDER = "add"
    }

    inner class PostMessageAdapter(list: List<NineGridImageBean>?) :
        BaseItemDraggableAdapter<NineGridImageBean, BaseViewHolder>(list) {

        // Outer activity, used by the image targets created for this adapter
        val activity: PostMessageActivity
            get() = this@PostMessageActivity

        /**
         * Both item types share one layout; they differ only in how convert fills it.
         */
        init {
            val selector = PostMessageItemTypeSelector()
            selector.registerItemType(0, R.layout.item_postmessage)
            selector.registerItemType(1, R.layout.item_postmessage)
            setMultiTypeDelegate(selector)
        }

        override fun convert(helper: BaseViewHolder, item: NineGridImageBean) {
            if (helper.h() == 0) {
                helper.e(R.id.iv_delete, false)
                helper.e(R.id.view_close, false)
                val view: ImageView? = helper.getView(R.id.iv_picture)
                view?.setImageResource(R.drawable.ic_post_picture_n)
            } else {
                helper.e(R.id.iv_delete, true)
                helper.e(R.id.view_close, true)
                // The picture is decoded at 480x480. SaveImageTarget shows it and writes that
                // resized bitmap to a JPEG.
                Glide.with(this@PostMessageActivity).load(item.url).apply(RequestOptions().override(480, 480)).into(SaveImageTarget(this, helper, item))
                helper.a(R.id.view_close)
            }
        }

    }

    inner class TitleTextWatcher(private val activity: PostMessageActivity) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        /**
         * Blank input is stored as "", anything else trimmed, so "  hi " becomes "hi".
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s!!.isBlank()) {
                viewModel.title.value = ""
            } else {
                viewModel.title.value = s.toString().trim()
            }
        }
    }

    inner class ContentTextWatcher(private val activity: PostMessageActivity) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s!!.isBlank()) {
                viewModel.content.value = ""
            } else {
                viewModel.content.value = s.toString().trim()
            }
        }
    }

    inner class PictureClickListener(private val activity: PostMessageActivity) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            val data = postMessageAdapter?.data ?: return
            if (data[position].url == ADD_PLACEHOLDER) {
                selctPictures()
            } else {
                // Bounds must be filled in before the preview starts, which reads mBounds and mUrl
                // from each item.
                computeBoundsBackward(data)
                GPreviewBuilder.from(activity)
                    .setData(ArrayList<NineGridImageBean>(data))
                    .setCurrentIndex(position)
                    .setSingleFling(true)
                    .setDrag(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)
                    .start()
            }
        }
    }

    inner class PictureRemoveListener(private val activity: PostMessageActivity) : BaseQuickAdapter.OnItemChildClickListener {
        /**
         * position indexes both the adapter data and viewModel.pictures, so both lists must keep
         * pictures first, in the same order.
         */
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            val data = postMessageAdapter?.data ?: return
            data.removeAt(position)
            postMessageAdapter?.notifyItemRemoved(position + (postMessageAdapter?.p() ?: 0))
            viewModel.pictures?.value!!.removeAt(position)
            val size = viewModel.pictures?.value!!.size
            // Only a drop from full to one below needs the "add" tile back. For example, removing
            // one of 3 leaves 2, so the tile returns. With fewer, it is already present.
            if (size == maxLength - 1) {
                if (data.isEmpty() || data[data.size - 1].url != ADD_PLACEHOLDER) {
                    data.add(NineGridImageBean(ADD_PLACEHOLDER))
                    postMessageAdapter?.notifyItemInserted(data.size - 1 + (postMessageAdapter?.p() ?: 0))
                }
            }
        }
    }

    inner class PictureDragListener(private val activity: PostMessageActivity) : OnItemDragListener {
        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        }

        override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
        }

        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        }
    }

    inner class PublishClickListener(private val activity: PostMessageActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val token = UmInfoApplication.getInstance().token
            viewModel.uploadAndPublish(token)
        }
    }

    inner class BackClickListener(private val activity: PostMessageActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            onBackPressed()
        }
    }

    private var postMessageAdapter: PostMessageAdapter? = null
    private lateinit var header: View
    /**
     * Created on first use; the text watchers and listeners all reach it through the activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(PostMessageModel::class.java) }
    /**
     * The tile is shown while size < 3; Matisse may pick 3 - size more.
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
        params.height = BarUtils.getStatusBarHeight()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = "发帖"
        val tvAction = findViewById<TextView>(R.id.toolbar_action_right)
        tvAction.text = "发布"
        findViewById<TextView>(R.id.toolbar_action_right).textSize = 16F
        // The publish action starts disabled and dimmed.
        findViewById<TextView>(R.id.toolbar_action_right).isEnabled = false
        findViewById<TextView>(R.id.toolbar_action_right).setTextColor(Color.parseColor("#99FFFFFF"))
        findViewById<TextView>(R.id.toolbar_action_right).setOnClickListener(PublishClickListener(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_news_arrow_n)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(BackClickListener(this))

        header = LayoutInflater.from(this).inflate(R.layout.header_postmessage, null)
        header.findViewById<EditText>(R.id.et_title).addTextChangedListener(TitleTextWatcher(this))
        header.findViewById<EditText>(R.id.et_content).addTextChangedListener(ContentTextWatcher(this))

        val recycleView = findViewById<RecyclerView>(R.id.recyclerview)
        recycleView.layoutManager = GridLayoutManager(this, 3)
        postMessageAdapter = PostMessageAdapter(null)
        postMessageAdapter?.h(header)
        // The touch helper must be attached to the same RecyclerView before drag is enabled on the
        // adapter.
        val helper = ItemTouchHelper(ItemDragAndSwipeCallback(postMessageAdapter))
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerview))
        postMessageAdapter?.enableDragItem(helper)
        postMessageAdapter?.setOnItemDragListener(PictureDragListener(this))
        postMessageAdapter?.setOnItemClickListener(PictureClickListener(this))
        postMessageAdapter?.setOnItemChildClickListener(PictureRemoveListener(this))
        findViewById<RecyclerView>(R.id.recyclerview).adapter = postMessageAdapter

        val pictures = ArrayList<NineGridImageBean>()
        pictures.add(NineGridImageBean(ADD_PLACEHOLDER))
        // Starts with only the "add" tile; initData may replace this with a saved draft.
        postMessageAdapter?.a(pictures)

        // JPEGs written by SaveImageTarget from an earlier visit are discarded each time the
        // screen is created.
        FileUtils.deleteDir(getExternalFilesDir(IMAGE_DIR_NAME))
        val targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        FileUtils.createOrExistsDir("${targetDir.path}${File.separator}${APP_DIR_NAME}")
    }

    private fun jumpToSetting() {
        val intent = Intent()
        // Opens this app's page in system settings so the user can grant camera and storage.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    private inner class PickImagePermissionCallback(private val activity: PostMessageActivity) : PermissionUtils.SimpleCallback {

        override fun onGranted() {

            // maxSelectable = maxLength - current count. With 1 picture chosen, at most 2 more.
            Matisse.from(activity)
                .choose(MimeType.ofImage())
                .maxSelectable(maxLength - viewModel.pictures?.value!!.size)
                .capture(true)
                .captureStrategy(CaptureStrategy(true, "com.rallator.android.fileprovider", "uminfo"))
                .forResult(789)
        }

        override fun onDenied() {

            DialogUtils.showCustomDialog(activity,
                        "请在 设置->权限管理->示例应用->权限中\n将 相机和存储 权限开启",
                        "取消", null, "立即设置",
                        this@PostMessageActivity::jumpToSetting)
        }
    }

    private fun selctPictures() {

        PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.STORAGE").callback(PickImagePermissionCallback(this)).request()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 789 ties this result to the Matisse request in PickImagePermissionCallback.
        if (requestCode == 789 && resultCode == Activity.RESULT_OK) {
            val selected = Matisse.obtainPathResult(data)
            // Only a one-item result is passed to the media scanner. A scan failure is logged and
            // the new pictures are still added.
            if (selected.size == 1) {
                try {
                    MediaScannerConnection.scanFile(this, arrayOf(selected[0]), arrayOf("image/jpeg"), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            viewModel.pictures?.value!!.addAll(selected)
            // The grid is rebuilt from the whole picture list plus the tile, not appended to. For
            // example, 1 existing + 1 new = 2 pictures and the "add" tile.
            val pictures = ArrayList<NineGridImageBean>()
            for (picture in viewModel.pictures?.value!!) {
                pictures.add(NineGridImageBean(picture))
            }
            if (viewModel.pictures?.value!!.size < maxLength) {
                pictures.add(NineGridImageBean(ADD_PLACEHOLDER))
            }
            postMessageAdapter?.a(pictures)
        }
    }

    /**
     * Items not laid out get an empty Rect. Each index is offset by headerCount to find its view.
     */
    private fun computeBoundsBackward(list: List<NineGridImageBean>) {
        val headerCount = postMessageAdapter?.p() ?: 0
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

    override fun onBackPressed() {
        // A draft is offered only when the title or body has non-blank text. Pictures alone do not
        // trigger it.
        if (!header.findViewById<EditText>(R.id.et_title).text.toString().isBlank() ||
            !header.findViewById<EditText>(R.id.et_content).text.toString().isBlank()) {
            DialogUtils.showCustomDialog(this,
                    "您需要保留草稿再退出吗?", "不保留",
                    { finish() }, "保留",
                    {
                        // Drafts are stored per token under "postmessagecache"; initData reads the
                        // same key.
                        SPUtils.getInstance(UmInfoApplication.getInstance().token).put("postmessagecache", viewModel.getDraft())
                        finish()
                    })
        } else {
            super.onBackPressed()
        }
    }

    private fun initData() {

        val draftString = SPUtils.getInstance(UmInfoApplication.getInstance().token).getString("postmessagecache")
        // A blank string means no draft, which matches the "" written by PostSuccessObserver after
        // publishing.
        if (!draftString.isBlank()) {
            val draft = Gson().fromJson(draftString, PostMessageBean::class.java)
            header.findViewById<EditText>(R.id.et_title).setText(draft.title)
            header.findViewById<EditText>(R.id.et_content).setText(draft.content)
            // Same rebuild as onActivityResult: saved pictures, then the "add" tile if below
            // maxLength.
            viewModel.pictures?.value!!.addAll(draft.list)
            val pictures = ArrayList<NineGridImageBean>()
            for (picture in viewModel.pictures?.value!!) {
                pictures.add(NineGridImageBean(picture))
            }
            if (viewModel.pictures?.value!!.size < maxLength) {
                pictures.add(NineGridImageBean(ADD_PLACEHOLDER))
            }
            postMessageAdapter?.a(pictures)
        }
        viewModel.postSuccess?.observe(this, PostSuccessObserver(this))
    }

}
