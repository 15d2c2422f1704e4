package com.rallator.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.m
import androidx.fragment.app.z

class FragmentListAdapter( fm: m,  private val fragments: List<Fragment>) : z(fm) {
    override fun a(): Int {
        return fragments.size
    }

    override fun c(position: Int): Fragment {
        // position must be within fragments' bounds, else IndexOutOfBoundsException.
        return fragments[position]
    }
}
