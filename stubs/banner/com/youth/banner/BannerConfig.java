// Stand-in for youth Banner 1.x com.youth.banner.BannerConfig: the banner style constant the app uses.
package com.youth.banner;

public final class BannerConfig {
    public static final int NOT_INDICATOR = 0;

    private BannerConfig() { }
}
