/*
 * Hosts two paged child fragments under a TabLayout and keeps tab and page in step. Once the view
 * exists, onActivityCreated sizes the status bar spacer and builds the tabs. A page change selects
 * the matching tab through TabPageChangeListener. A tab selection moves the pager and toggles bold
 * text through TabSelectListener, which reaches the private styling via the companion's updateTab.
 * The selected tab's label is found by scanning the tab view's children for a TextView whose text
 * is one of the tab labels.
 */
package com.rallator.android.ui.information

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.rallator.android.R
import com.rallator.android.adapter.FragmentListAdapter
import com.rallator.android.base.BaseFragment
import com.rallator.android.ui.information.everyday.EverydayFragment
import com.rallator.android.ui.information.news.NewsFragment

class InformationFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProviders.of(this)[InformationViewModel::class.java] }

    companion object {
        fun newInstance() = InformationFragment()

        /**
         * Static entry point so listeners outside the class can reach the private setTabSelected.
         */
        fun updateTab(
            fragment: InformationFragment, listList: List<String>,
            tab: TabLayout.Tab?, isSelected: Boolean
        ) {

            fragment.setTabSelected(listList, tab, isSelected)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //沉浸式状态栏
        requireView().findViewById<View>(R.id.statusbar).layoutParams.height =
            BarUtils.getStatusBarHeight()

        // Runs here because requireView throws until onCreateView has returned a view; the status
        // bar spacer above is first given the status bar's height.
        initTabs()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_information, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initTabs() {

        // These labels are also the lookup keys for findTextView, so each tab's text must match an
        // entry here.
        val l = listOf("7x24", "新闻")
        for (s in l) {
            requireView().findViewById<TabLayout>(R.id.tablayout)
                .addTab(requireView().findViewById<TabLayout>(R.id.tablayout).newTab().setText(s))
        }

        // Order must follow l: page i belongs to tab i, since tabs and pages are synced by
        // position.
        val fs = listOf(EverydayFragment.newInstance(), NewsFragment.newInstance())

        requireView().findViewById<ViewPager>(R.id.viewpager2).adapter =
            FragmentListAdapter(childFragmentManager, (fs))

        requireView().findViewById<ViewPager>(R.id.viewpager2)
            .addOnPageChangeListener(TabPageChangeListener(this))

        // Attached after the tabs are added, so the automatic selection of the first added tab
        // never reaches it.
        requireView().findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(TabSelectListener(this, l))

        // Bolds the initially selected tab by hand, because its selection happened before the
        // listener was attached.
        setTabSelected(
            l,
            requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(
                requireView().findViewById<TabLayout>(R.id.tablayout).selectedTabPosition
            ), true
        )
    }

    private fun setTabSelected(
        listList: List<String>, tab: TabLayout.Tab?,
        isSelected: Boolean
    ) {
        findTextView(listList, tab)?.typeface =
            if (isSelected) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(
                Typeface.NORMAL
            )
    }

    private fun findTextView(listList: List<String>, tab: TabLayout.Tab?): TextView? {

        // Returns null when the tab is null or when no child TextView shows one of the labels.
        if (tab == null) return null

        val m = tab.view as ViewGroup

        for (index in 0 until m.childCount) {
            val textView = m.getChildAt(index) as? TextView

            // Skips children that are not TextViews and text views whose text is not one of the
            // labels.
            if (!listList.contains(textView?.text.toString())) continue

            return textView
        }
        return null
    }
}
