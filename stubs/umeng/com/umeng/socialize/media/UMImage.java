// Stand-in for Umeng share com.umeng.socialize.media.UMImage: an image given by a drawable/mipmap resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) { this.resId = resId; }
}
