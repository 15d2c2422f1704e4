package com.rallator.android.ui.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rallator.android.bean.response.UserInfoRes
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import kotlinx.coroutines.U

class MineViewModel : ViewModel() {
    var userInfo: MutableLiveData<UserInfoRes>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    fun requestUserInfo(context: U, swiperefresh: SwipeRefreshLayout) {
        // Cleared only in finallyCallback, whatever the outcome.
        swiperefresh.isRefreshing = true
        RetrofitUtil.dealHttp(
                outer = context,
                req = NetworkModule.apiService.getUserInfo(),
                successCallback = {
                    userInfo?.value = it
                },
                error403Callback = { code, _, errorRes ->
                    when {
                        // A 403 with needBind publishes a placeholder UserInfoRes rather than
                        // nothing. Other error codes leave userInfo unchanged.
                        code == 403 && errorRes?.code == "needBind" -> userInfo?.value = UserInfoRes(null, "", null, null, null, null, false)
                    }
                },
                finallyCallback = {
                    swiperefresh.isRefreshing = false

                }
        )
    }
}
