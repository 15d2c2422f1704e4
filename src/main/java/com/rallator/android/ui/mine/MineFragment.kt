/*
 * Shows the user's profile on the Mine tab. onActivityCreated sizes the status bar spacer,
 * subscribes UserInfoObserver to the view model's userInfo, then wires the click and
 * pull-to-refresh listeners. refreshData is reached from the base class hooks and from
 * RefreshListener. It either asks MineViewModel to fetch user info, which comes back through the
 * observer, or resets the view to the logged-out state. The internal wrappers let those separate
 * listener classes reach private and base-class members.
 */
package com.rallator.android.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.rallator.android.R
import com.rallator.android.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment() {

    companion object {
        fun newInstance() = MineFragment()
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MineViewModel::class.java)
    }

    private val clickListener = MineClickListener(fragment = this)

    private fun initData() {
        // The userInfo getter creates the LiveData on first read, so this observer is always
        // attached, bound to the lifecycle of the fragment's view.
        viewModel.userInfo?.observe(viewLifecycleOwner, UserInfoObserver(outer = this))
    }


    private fun initViews() {
        // Only sets visibility and a fixed portrait here; the real name and avatar arrive later
        // through UserInfoObserver.
        if (isLoggedIn()) {
            btn_login.visibility = View.GONE
            tv_name.visibility = View.VISIBLE
            iv_head.setImageResource(R.drawable.img_me_portrait1_n)
        } else {
            btn_login.visibility = View.VISIBLE
            tv_name.visibility = View.GONE
            iv_head.setImageResource(R.drawable.img_me_portrait_n)
        }
        btn_login.setOnClickListener(clickListener)
        btn_aboutus.setOnClickListener(clickListener)
        btn_setting.setOnClickListener(clickListener)
        swiperefresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        // Starts the refresh spinner at the status bar height and ends it 45dp lower, so it
        // appears below the status bar.
        swiperefresh.setProgressViewOffset(true,
                BarUtils.getStatusBarHeight(),
                (BarUtils.getStatusBarHeight() + SizeUtils.dp2px(45F)))
        swiperefresh.setOnRefreshListener(RefreshListener(fragment = this))
    }

    private fun refreshData() {
        if (isLoggedIn()) {
            btn_login.visibility = View.GONE
            tv_name.visibility = View.VISIBLE
            // The fragment itself is passed as the coroutine scope; the view model shows the
            // spinner and hides it when the request finishes.
            viewModel.requestUserInfo(context = this, swiperefresh = swiperefresh)
        } else {
            btn_login.visibility = View.VISIBLE
            tv_name.visibility = View.GONE
            iv_head.setImageResource(R.drawable.img_me_portrait_n)
        }

    }

    // 供外部监听器调用
    internal fun hidePhoneOf(phone: String?): String? = hidePhone(phone)

    internal fun refreshUserData() = refreshData()

    internal fun hasLoggedIn(): Boolean = isLoggedIn()

    internal fun reloadUserData() = reloadData()

    /**
     * 手机号码 中间4位变成星号
     */
    private fun hidePhone(phone: String?): String? {
        // Masks the 4 digits after the first 3 in each 11-digit run, e.g. 13812345678 becomes
        // 138****5678; shorter strings stay unchanged and null stays null.
        return phone?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
    }

    override fun refreshDataByToken() {
        refreshData()
    }

    override fun loadDataFirst() {
        refreshData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizes the status bar spacer view to the device status bar height so the content starts
        // below it.
        statusbar.layoutParams.height = BarUtils.getStatusBarHeight()
        initData()
        initViews()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

}
