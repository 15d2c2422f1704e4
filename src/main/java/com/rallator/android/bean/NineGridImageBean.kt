package com.rallator.android.bean

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.previewlibrary.enitity.IThumbViewInfo

/**
 * One picture of a grid: url is what the grid shows; mUrl and mBounds are filled in just before a preview.
 */
class NineGridImageBean(@JvmField val url: String) : IThumbViewInfo {
    var mBounds = Rect()
    var mUrl: String? = null

    private constructor(parcel: Parcel) : this(parcel.readString()!!) {
        mBounds.readFromParcel(parcel)
        mUrl = parcel.readString()
    }

    override fun getUrl(): String? = mUrl

    override fun getBounds(): Rect = mBounds

    override fun getVideoUrl(): String? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        mBounds.writeToParcel(dest, flags)
        dest.writeString(mUrl)
    }

    companion object CREATOR : Parcelable.Creator<NineGridImageBean> {
        override fun createFromParcel(parcel: Parcel) = NineGridImageBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<NineGridImageBean>(size)
    }
}
