// Stand-in for Umeng share com.umeng.socialize.UMShareAPI (an outside service): the share entry point singleton.
package com.umeng.socialize;

import android.content.Context;

public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() { }

    public static UMShareAPI get(Context context) { return INSTANCE; }
}
