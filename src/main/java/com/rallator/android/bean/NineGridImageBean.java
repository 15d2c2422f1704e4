package com.rallator.android.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture of a grid: url is what the grid shows; mUrl and mBounds are filled in just before a preview.
 */
public class NineGridImageBean implements IThumbViewInfo {
    public final String url;
    public Rect mBounds = new Rect();
    public String mUrl;

    public NineGridImageBean(String url) {
        this.url = url;
    }

    protected NineGridImageBean(Parcel in) {
        url = in.readString();
        mBounds.readFromParcel(in);
        mUrl = in.readString();
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        mBounds.writeToParcel(dest, flags);
        dest.writeString(mUrl);
    }

    public static final Creator<NineGridImageBean> CREATOR = new Creator<NineGridImageBean>() {
        @Override
        public NineGridImageBean createFromParcel(Parcel in) {
            return new NineGridImageBean(in);
        }

        @Override
        public NineGridImageBean[] newArray(int size) {
            return new NineGridImageBean[size];
        }
    };
}
