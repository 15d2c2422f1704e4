/*
 * Home screen fragment that shows a pull-to-refresh, paged list of topics, with a banner header
 * added when banner data arrives. onActivityCreated sizes the status bar, subscribes to the view
 * model's loading state and banner list, and then builds the toolbar, swipe refresh and
 * RecyclerView. loadDataFirst binds the fragment to HomeViewModel and requests the first load.
 * Every load goes through HomeViewModel.loadData with the shared homeAdapter and
 * SwipeRefreshLayout, flagged true for a refresh and false for load-more. Tapping a topic or a
 * banner opens WebViewActivity.
 */
package com.rallator.android.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rallator.android.R
import com.rallator.android.base.BaseFragment
import com.rallator.android.bean.response.BannerRes
import com.rallator.android.bean.response.HomeTopicRes
import com.rallator.android.constants.UrlConfig
import com.rallator.android.ui.WebViewActivity
import com.rallator.android.util.ViewUtils
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader

class HomeFragment : BaseFragment() {

    /**
     * Lazy, so the ViewModel is fetched from this fragment's provider on first use and then
     * reused.
     */
    private val viewModel: HomeViewModel by lazy { ViewModelProviders.of(this).get(HomeViewModel::class.java) }

    companion object {
        fun newInstance() = HomeFragment()
    }

    /**
     * Stays null until initRecycler runs inside initViews, so every use goes through a safe call.
     */
    private var homeAdapter: HomeTopicAdapter? = null

    private fun createHeaderView(): View {
        // The header is inflated with no parent; it is attached later through addHeaderView.
        val header = LayoutInflater.from(context).inflate(R.layout.header_home, null)
        // 初始化广告栏
        initBanner(header)

        return header
    }

    private fun initRecycler() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts from the view model's current topicList value, which may still be
        // null.
        homeAdapter = HomeTopicAdapter(viewModel.topicList?.value)
        // 帖子Item 点击监听
        homeAdapter?.setOnItemClickListener { adapter, _, position ->
            val res = adapter.getItem(position) as HomeTopicRes
            jump(res)
        }
        // 请求更多监听
        homeAdapter?.setOnLoadMoreListener({
            // Load-more is posted 100 ms later, and false marks it as an append. The views are
            // looked up again when it runs, so the fragment's view must still exist at that point.
            requireView().findViewById<RecyclerView>(R.id.recyclerview).postDelayed({
                viewModel.loadData(this, homeAdapter, requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh), false)
            }, 100)

        }, recyclerView)

        // 帖子中的点击事件
        homeAdapter?.setOnItemChildClickListener(TopicChildClickListener(this))
        recyclerView.adapter = homeAdapter
    }


    private fun initViews() {
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)

        // The default title is cleared so that only the custom toolbar_title TextView shows the
        // heading.
        toolbar.title = ""
        val toolbarTitle = requireView().findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.title_home)

        // The post button: label, icon, then click handler.
        val postButton = requireView().findViewById<TextView>(R.id.toolbar_action_right)
        postButton.text = "发帖"
        // baseActivity!! throws if the fragment has no base activity at this point.
        ViewUtils.setDrawable(postButton, ContextCompat.getDrawable(baseActivity!!, R.drawable.ic_home_pen_n), null)
        postButton.setOnClickListener(LoginClickListener(this))
        val appCompatActivity: AppCompatActivity? = baseActivity
        appCompatActivity?.setSupportActionBar(requireView().findViewById(R.id.toolbar))

        // 初始化 下拉刷新 组件
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        swipeRefreshLayout.setOnRefreshListener { // 数据刷新

            // Pull-to-refresh uses the same full reload as the first load.
            refreshData()
        }

        // 初始化 Recycler
        initRecycler()
    }

    private fun refreshData() {
        // true selects a full reload, unlike the false used by the load-more listener; the adapter
        // and the refresh layout are passed along with it.
        viewModel.loadData(this, homeAdapter, requireView().findViewById(R.id.swiperefresh), true)
    }

    override fun loadDataFirst() {
        // The fragment is bound to the view model before the first load is requested.
        viewModel.bindFragment(this)
        // 加载数据
        refreshData()
    }

    override fun refreshDataByToken() {
        refreshData()
    }

    fun getPostUrl(topicRefId: String?): String {
        // For example, with a topicRefId of abc the result is baseUrl followed by
        // /#/postDetail?refId=abc. A null id is written into the URL as the text null.
        return "${UrlConfig.baseUrl}/#/postDetail?refId=$topicRefId"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 初始化 StatusBar
        val statusBar = requireView().findViewById<View>(R.id.statusbar)
        // The placeholder view is sized to the system status bar height, so the content below it
        // starts under the bar.
        statusBar.layoutParams.height = BarUtils.getStatusBarHeight()

        // 加载状态监听
        viewModel.loadingState?.observe(viewLifecycleOwner, LoadingObserver(this))

        // 广告位数据监听
        viewModel.bannerList?.observe(viewLifecycleOwner, BannerObserver(this))

        initViews()

    }

    private fun initBanner(view: View) {
        view.findViewById<Banner>(R.id.banner).setBannerStyle(BannerConfig.NOT_INDICATOR)
        view.findViewById<Banner>(R.id.banner).setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                // The paths are the String URLs set in inflateBanner, and any other type becomes
                // null. context and imageView are asserted non-null.
                Glide.with(context!!).load(path as? String)
                        .apply(RequestOptions().placeholder(R.drawable.bg_btn_radius4_b79b9b)).into(imageView!!)

            }
        })
    }

    fun inflateBanner(bannerList: List<BannerRes>?) {
        // This covers both null and empty input: null != true is true. Either way load-more is
        // ended and any existing header is left as it is.
        if (bannerList?.isNotEmpty() != true) {
            homeAdapter?.loadMoreEnd()
            return
        }

        // 添加广告栏到头部 和 初始化 广告栏内容
        if (homeAdapter?.headerLayoutCount == 0) {
            homeAdapter?.addHeaderView(createHeaderView())
        }

        // 设置广告栏图片
        homeAdapter?.headerLayout?.findViewById<Banner>(R.id.banner)?.setImages(bannerList.map { it.imageUrl })

        // 广告栏点击监听
        homeAdapter?.headerLayout?.findViewById<Banner>(R.id.banner)?.setOnBannerListener(BannerClickListener(this, bannerList))

        // 开始广告栏自动轮播
        homeAdapter?.headerLayout?.findViewById<Banner>(R.id.banner)?.start()
    }

    fun jump(res: HomeTopicRes) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("title", "帖子正文")
        intent.putExtra("url", getPostUrl(res.topicRefId))
        startActivity(intent)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 998 returning RESULT_OK reloads the list; any other result is ignored
        // here.
        if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
            // 刷新数据
            refreshData()
        }
    }

    fun clickLike(isAdd: Boolean, refId: String) {
        // Delegates to HomeViewModel.like with this fragment, the isAdd flag and the topic's
        // refId.
        viewModel.like(this, isAdd, refId)
    }

    /**
     * A liked state gets the #FF8900 text color and ic_home_like_s, and otherwise #666666 and
     * ic_home_like_n. With a null textView the color is skipped, but the drawable is still loaded
     * and passed to ViewUtils.
     */
    fun setLikeDrawable(textView: TextView?, isLike: Boolean) {
        val drawable: Drawable
        if (isLike) {
            textView?.setTextColor(Color.parseColor("#FF8900"))
            drawable = resources.getDrawable(R.drawable.ic_home_like_s)
        } else {
            textView?.setTextColor(Color.parseColor("#666666"))
            drawable = resources.getDrawable(R.drawable.ic_home_like_n)
        }
        ViewUtils.setDrawable(textView, drawable, null)
    }
}
