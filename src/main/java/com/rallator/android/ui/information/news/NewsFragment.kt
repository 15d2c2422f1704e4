/*
 * Shows a scrollable news list with pull-to-refresh and incremental loading, and hands every fetch
 * to NewsViewModel, which fills a shared list and drives the adapter's load-more state. The first
 * load, a refresh and load-more all call loadNews with the same fixed news type: a refresh passes
 * true to reset paging, and load-more passes false to continue from the current offset. initViews
 * reads the synthetic swiperefresh and recyclerview views and creates the adapter, so it must run
 * after the view exists and before any load that needs the adapter. Tapping a row opens
 * WebViewActivity on a detail URL built from that item's fields.
 */
package com.rallator.android.ui.information.news

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallator.android.R
import com.rallator.android.base.BaseFragment
import com.rallator.android.bean.response.NewsRes
import com.rallator.android.constants.UrlConfig
import com.rallator.android.ui.WebViewActivity
import kotlinx.android.synthetic.main.fragment_news.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsFragment : BaseFragment() {
    private val viewModel: NewsViewModel by lazy { ViewModelProviders.of(this).get(NewsViewModel::class.java) }
    private var newsAdapter: NewsAdapter? = null
    /**
     * Sent as the news type in every fetch and in every detail URL.
     */
    private val newsType = "\u8981\u95fb\u7cbe\u534e"
    /**
     * Formats the epoch-millisecond showTime as month-day hour:minute for the date column.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

    companion object {
        fun newInstance() = NewsFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs only when the loading flag emits true, and the observer is tied to
        // the view lifecycle so it stops when the view is destroyed.
        viewModel.loadingLiveData?.observe(viewLifecycleOwner, Observer {
            if (it) {
                loadDataFirst()
            }
        })
        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun loadDataFirst() {
        val swipeRefresh = swiperefresh
        viewModel.loadNews(this, newsAdapter, swipeRefresh, true, newsType)
    }

    private fun initViews() {
        val swipeRefresh = swiperefresh
        swipeRefresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        swipeRefresh.setOnRefreshListener {
            viewModel.loadNews(this, newsAdapter, swiperefresh, true, newsType)
        }

        val recyclerview = recyclerview
        recyclerview.layoutManager = LinearLayoutManager(requireContext())

        // The adapter starts on the view model's current list, which the getter creates empty on
        // first access, so it is never null here.
        newsAdapter = NewsAdapter(viewModel.newsList?.value)
        newsAdapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val news = adapter.getItem(position) as NewsRes
            val intent = Intent(activity, WebViewActivity::class.java)
            val title = news.title
            intent.putExtra("title", title)
            // The title and query values are joined into the hash route exactly as they are, with
            // no encoding.
            val url = UrlConfig.baseUrl + "/#/newsDetail?newsId=" + news.newsId + "&newsType=" + newsType + "&source=" + news.source
            intent.putExtra("url", url)
            startActivity(intent)
        })
        newsAdapter?.setLoadMoreView(NewsLoadMoreView())
        newsAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Load-more waits 100 ms and then fetches the next page without resetting the offset.
            recyclerview.postDelayed({
                viewModel.loadNews(this, newsAdapter, swiperefresh, false, newsType)
            }, 100)
        }, recyclerview)
        recyclerview.adapter = newsAdapter
    }

    internal inner class NewsAdapter(data: List<NewsRes>?) : BaseQuickAdapter<NewsRes, BaseViewHolder>(R.layout.item_news, data) {
        override fun convert(helper: BaseViewHolder, item: NewsRes) {
            // With no cover the picture is hidden and the title gets two lines; with a cover,
            // three lines sit beside the image.
            if (item.coverImage.isNullOrBlank()) {
                helper.setGone(R.id.iv_picture, false)
                (helper.getView<TextView>(R.id.tv_title)).setLines(2)
            } else {
                helper.setGone(R.id.iv_picture, true)
                (helper.getView<TextView>(R.id.tv_title)).setLines(3)
                val options = RequestOptions()
                options.placeholder(R.drawable.img_news_placeholder_n)
                Glide.with(this@NewsFragment).load(item.coverImage).apply(options).into(helper.getView<ImageView>(R.id.iv_picture))
            }
            helper.setText(R.id.tv_title, item.title)
            helper.setText(R.id.tv_source, item.source)
            // showTime must parse as epoch milliseconds: a non-numeric value is caught and shows
            // an empty date, while a null showTime leaves time null.
            val time = try {
                item.showTime?.toLong()?.run {
                    dateFormat.format(Date(this))
                }
            } catch (e: Exception) {
                ""
            }
            helper.setText(R.id.tv_date, time)
        }
    }
}
