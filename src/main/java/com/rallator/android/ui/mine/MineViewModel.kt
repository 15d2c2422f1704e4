/*
 * Holds the Mine screen's user info in LiveData and fills it from the getUserInfo API, driving the
 * caller's swipe refresh spinner around the request.
 */
package com.rallator.android.ui.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rallator.android.bean.response.UserInfoRes
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import kotlinx.coroutines.CoroutineScope

class MineViewModel : ViewModel() {
    /**
     * Created on first read, so the getter never returns null even though the type allows it.
     */
    var userInfo: MutableLiveData<UserInfoRes>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    fun requestUserInfo(context: CoroutineScope, swiperefresh: SwipeRefreshLayout) {
        // Cleared only in action, whatever the outcome.
        swiperefresh.isRefreshing = true
        RetrofitUtil.dealHttp(
                context = context,
                deferred = NetworkModule.getApiService().getUserInfo(),
                successAction = {
                    userInfo?.value = it
                },
                onError = { code, _, errorRes ->
                    when {
                        // A 403 with error code needBind still posts a placeholder UserInfoRes
                        // with mostly null fields, so the observer updates the view; other errors
                        // leave the value unchanged.
                        code == 403 && errorRes?.code == "needBind" -> userInfo?.value = UserInfoRes(null, "", null, null, null, null, false)
                    }
                },
                action = {
                    swiperefresh.isRefreshing = false

                }
        )
    }
}
