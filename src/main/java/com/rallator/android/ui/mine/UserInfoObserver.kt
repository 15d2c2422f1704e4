/*
 * Applies each non-null UserInfoRes to the Mine screen: it reloads data, loads the avatar with a
 * placeholder and sets the displayed name.
 */
package com.rallator.android.ui.mine

import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rallator.android.R
import com.rallator.android.bean.response.UserInfoRes
import kotlinx.android.synthetic.main.fragment_mine.*

class UserInfoObserver(outer: MineFragment) : Observer<UserInfoRes> {
    private val fragment = outer

    override fun onChanged(it: UserInfoRes?) {
        if (it != null) {
            fragment.reloadUserData()
            Glide.with(fragment).load(it.avatarUrl).apply(RequestOptions().placeholder(R.drawable.img_me_portrait1_n))
                    .into(fragment.iv_head)
            // Falls back to the masked phone when the nickname is null or blank, e.g. 13812345678
            // shows as 138****5678.
            if (it.nickname.isNullOrBlank()) {
                fragment.tv_name.text = fragment.hidePhoneOf(it.phone)
            } else {
                fragment.tv_name.text = it.nickname
            }
        }
    }
}
