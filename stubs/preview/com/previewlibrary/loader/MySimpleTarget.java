// Stand-in for the preview library's com.previewlibrary.loader.MySimpleTarget: the loader reports a loaded or failed picture.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {
    void onResourceReady();

    void onLoadFailed(Drawable errorDrawable);
}
