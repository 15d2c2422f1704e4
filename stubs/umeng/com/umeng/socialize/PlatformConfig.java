// Stand-in for Umeng share com.umeng.socialize.PlatformConfig (an outside service): platform keys, kept nowhere.
package com.umeng.socialize;

public final class PlatformConfig {
    private PlatformConfig() { }

    public static void setWeixin(String id, String secret) { }
}
