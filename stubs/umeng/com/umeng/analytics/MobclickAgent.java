// Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent (an outside service): page-collection mode and
// resume/pause calls are accepted; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private MobclickAgent() { }

    public static void setPageCollectionMode(PageMode mode) { }

    public static void onResume(Context context) { }

    public static void onPause(Context context) { }
}
