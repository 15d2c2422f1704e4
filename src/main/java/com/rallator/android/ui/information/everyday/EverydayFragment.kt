/*
 * Shows a feed of news items in a RecyclerView, with a header showing the date of the top visible
 * item and a rotating refresh icon. Every load goes through viewModel.loadNews with timeRange and
 * a flag: true for an icon tap, a swipe or loadDataFirst, and false for load-more.
 * RefreshStateObserver watches loadingLiveData. A true value starts a fresh first-page load, and
 * any value stops the icon rotation. onActivityCreated registers that observer and then builds the
 * adapter and listeners in initViews.
 */
package com.rallator.android.ui.information.everyday

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.SpanUtils
import com.rallator.android.R
import com.rallator.android.base.BaseFragment
import com.rallator.android.bean.response.NewsRes
import kotlinx.android.synthetic.main.fragment_every_day.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EverydayFragment : BaseFragment() {

    /**
     * ViewModelProviders scopes the view model to this fragment, so its list outlives view
     * recreation. It is created on first access in onActivityCreated.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(EveryDayViewModel::class.java) }

    /**
     * Stays null until the first startAnimation. endAnimation and the click listener both allow
     * for that.
     */
    private var animator: ObjectAnimator? = null

    private fun startAnimation() {
        // One full turn takes 2000 ms at constant speed and repeats until endAnimation is called.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(
                iv_refresh,
                "rotation",
                0.0f, 360.0f
            )
            animator?.duration = 2000
            animator?.repeatMode = ObjectAnimator.RESTART
            animator?.repeatCount = ObjectAnimator.INFINITE
            animator?.interpolator = LinearInterpolator()
        }
        // Reuses the one animator, so repeated starts restart the same rotation instead of
        // stacking animations.
        // The icon may belong to a view created after the animator.
        animator?.target = iv_refresh
        animator?.start()
    }

    private fun endAnimation() {
        if (animator != null) {
            if (animator!!.isRunning) {
                // end() jumps to 360 degrees, which looks the same as the starting angle.
                animator!!.end()
            }
        }
    }

    companion object {
        fun newInstance() =
            EverydayFragment()
    }

    private var everyDayAdapter: EveryDayAdapter? = null

    /**
     * Passed unchanged to every loadNews call.
     */
    private val timeRange = "7*24"

    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA)

    private inner class RefreshClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Taps are ignored while the icon spins, so a second refresh is not requested before
            // the observer stops the rotation.
            if (animator == null || !animator!!.isRunning) {
                startAnimation()
                // Jumps to the top so the refreshed first page is what the user sees.
                recyclerview.scrollToPosition(0)
                viewModel.loadNews(
                    this@EverydayFragment,
                    everyDayAdapter,
                    swiperefresh,
                    true,
                    timeRange
                )
            }
        }

    }

    private inner class LoadMoreListener : BaseQuickAdapter.RequestLoadMoreListener {
        override fun onLoadMoreRequested() {
            // This is the only loadNews call passing false. The other three paths pass true.
            viewModel.loadNews(this@EverydayFragment, everyDayAdapter, swiperefresh, false,timeRange)
        }

    }

    private inner class RefreshStateObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            // Throws if the view model posts null.
            if (t!!) {
                loadDataFirst()
            }
            // Runs for both true and false, so any loading update stops the rotation.
            endAnimation()
        }
    }

    private inner class SwipeRefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // A swipe does not start the icon rotation. SwipeRefreshLayout shows its own spinner.
            viewModel.loadNews(this@EverydayFragment, everyDayAdapter, swiperefresh, true,timeRange)
        }

    }

    // Shows the date of the first visible item in the header
    private inner class ScrollDateListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Returns -1 when the list is empty. A null item then makes the header text null, so
            // it shows blank.
            val index = layoutManager.findFirstVisibleItemPosition()
            val news = everyDayAdapter?.getItem(index)
            currentDay.text = try {
                // showTime is read as epoch milliseconds in text form, so "0" formats as the epoch
                // day. Non-numeric text throws and falls back to today.
                news?.showTime?.toLong()?.let { dateFormat.format(Date(it)) }
            } catch (e: Exception) {
                dateFormat.format(Date())
            }
        }
    }

    private inner class EveryDayAdapter(list: MutableList<NewsRes>?) :
        BaseQuickAdapter<NewsRes, BaseViewHolder>(R.layout.item_everyday, list) {
        override fun convert(helper: BaseViewHolder, item: NewsRes) {
            // Bold the leading 【...】 header, or build one from the title
            if (item.digest?.startsWith("【") == true) {
                // When there is no 】, indexOf gives -1, which becomes 0, so nothing is bolded. For
                // "【A】b" markIndex is 2: "【A" is bold and "】b" stays plain.
                val markIndex = (item.digest?.indexOf("】") ?: 0).coerceAtLeast(0)
                val digest = item.digest ?: ""
                helper.setText(
                    R.id.tv_content,
                    SpanUtils()
                        .append(digest.substring(0, markIndex))
                        .setBold()
                        .append(digest.substring(markIndex, digest.length))
                        .create()
                )
            } else {
                helper.setText(
                    R.id.tv_content,
                    SpanUtils()
                        .append("【" + item.title + "】")
                        .setBold()
                        .append(item.digest ?: "")
                        .create()
                )
            }

            helper.setText(
                R.id.tv_time, try {
                    // A null showTime leaves the time blank, and an unparsable one yields "".
                    item.showTime?.toLong()?.let { timeFormat.format(Date(it)) }
                } catch (e: Exception) {
                    ""
                }
            )
        }
    }

    private fun initViews() {
        iv_refresh.setOnClickListener(RefreshClickListener())
        swiperefresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        swiperefresh.setOnRefreshListener(SwipeRefreshListener())
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerview.layoutManager = layoutManager
        recyclerview.addOnScrollListener(ScrollDateListener(layoutManager))
        // Starts from the view model's current list, which may be null, so items loaded earlier
        // reappear when the view is rebuilt.
        everyDayAdapter = EveryDayAdapter(viewModel.newsList?.value)
        // Binding to recyclerview lets the adapter ask for more items when the list's end is
        // reached.
        everyDayAdapter?.setOnLoadMoreListener(LoadMoreListener(), recyclerview)
        recyclerview.adapter = everyDayAdapter
        // Shows today's date until the first scroll event replaces it.
        currentDay.text = dateFormat.format(Date())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The synthetic view properties used elsewhere resolve only after this layout is returned.
        return inflater.inflate(R.layout.fragment_every_day, container, false)
    }

    override fun loadDataFirst() {
        // Also called by RefreshStateObserver when loading reports true.
        viewModel.loadNews(this, everyDayAdapter, swiperefresh,true,timeRange)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewLifecycleOwner removes the observer when the view is destroyed, so a rebuilt view
        // does not get a duplicate observer.
        viewModel.loadingLiveData?.observe(viewLifecycleOwner, RefreshStateObserver())
        initViews()
    }
}
