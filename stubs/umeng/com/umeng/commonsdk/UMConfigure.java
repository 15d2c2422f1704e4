// Stand-in for Umeng common com.umeng.commonsdk.UMConfigure (an outside service): init and log switch, no network.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() { }

    public static void init(Context context, int deviceType, String pushSecret) { }

    public static void setLogEnabled(boolean enabled) { }
}
