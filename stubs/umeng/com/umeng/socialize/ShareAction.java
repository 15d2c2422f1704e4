// Stand-in for Umeng share com.umeng.socialize.ShareAction (an outside service): open() shares to the first platform of
// the display list without any network or share panel, reporting onStart then onResult to the callback on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA[] displayList = {};
    private UMShareListener callback;

    public ShareAction(Activity activity) { }

    public ShareAction setDisplayList(SHARE_MEDIA... list) { displayList = list; return this; }

    public ShareAction withMedia(UMWeb web) { return this; }

    public ShareAction setCallback(UMShareListener listener) { callback = listener; return this; }

    public void open() {
        final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
        final UMShareListener listener = callback;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onResult(platform);
        });
    }
}
