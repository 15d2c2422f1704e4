package com.rallator.android.base

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.rallator.android.application.UmInfoApplication
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.listener.LoginCallback
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseFragment : Fragment(), CoroutineScope {

    private lateinit var job: Job

    /**
     * The token the shown data was loaded with; null until loadDataFirst has run.
     */
    private var loadedToken: String? = null

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    /**
     * Runs once, when the view is ready and the tab is first shown.
     */
    open fun loadDataFirst() {}

    /**
     * Runs on resume when the token differs from the one the data was loaded with (login or logout).
     */
    open fun refreshDataByToken() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    override fun onResume() {
        super.onResume()
        if (loadedToken == null) loadIfShown() else reloadData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Pages of a nested pager are shown with their parent's page.
        if (isVisibleToUser && isAdded) {
            loadIfShown()
            childFragmentManager.fragments.forEach { (it as? BaseFragment)?.loadIfShown() }
        }
    }

    private fun loadIfShown() {
        if (loadedToken == null && isResumed && userVisibleHint && parentFragment?.userVisibleHint != false) {
            loadedToken = UmInfoApplication.instance.token
            loadDataFirst()
        }
    }

    /**
     * Loads again only when the token changed since the last load, so an observer that calls this
     * does not start another request of its own.
     */
    fun reloadData() {
        val token = UmInfoApplication.instance.token
        if (loadedToken != null && loadedToken != token) {
            loadedToken = token
            refreshDataByToken()
        }
    }

    fun showLoading() {
        LoadingDialogs.show(context = requireContext())
    }

    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(UmInfoApplication.instance.token)
    }

    fun toLogin(request: Boolean, enable: Boolean, loginCallback: LoginCallback?): Boolean {
        return baseActivity?.toLogin(request, enable, loginCallback) ?: false
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }
}
