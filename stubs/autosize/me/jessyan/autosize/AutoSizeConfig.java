// Stand-in for AndroidAutoSize me.jessyan.autosize.AutoSizeConfig: holds the settings the app gives it (no screen
// adaptation is done).
package me.jessyan.autosize;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean log, useDeviceSize, baseOnWidth, customFragment;

    public static AutoSizeConfig getInstance() { return INSTANCE; }

    public AutoSizeConfig setLog(boolean log) { this.log = log; return this; }

    public AutoSizeConfig setUseDeviceSize(boolean useDeviceSize) { this.useDeviceSize = useDeviceSize; return this; }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) { this.baseOnWidth = baseOnWidth; return this; }

    public AutoSizeConfig setCustomFragment(boolean customFragment) { this.customFragment = customFragment; return this; }
}
