/*
 * Stand-in for the AMap navigation SDK class AMapNaviViewOptions: how the navigation view behaves. The
 * stand-in view has no settings menu, car lock or overview to apply them to; it keeps the flags.
 */
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean settingMenuEnabled = true;
    private boolean autoLockCar = true;
    private boolean autoDisplayOverview;

    public boolean isSettingMenuEnabled() {
        return settingMenuEnabled;
    }

    public void setSettingMenuEnabled(Boolean enabled) {
        settingMenuEnabled = enabled;
    }

    public boolean isAutoLockCar() {
        return autoLockCar;
    }

    public void setAutoLockCar(boolean autoLockCar) {
        this.autoLockCar = autoLockCar;
    }

    public boolean isAutoDisplayOverview() {
        return autoDisplayOverview;
    }

    public void setAutoDisplayOverview(boolean autoDisplayOverview) {
        this.autoDisplayOverview = autoDisplayOverview;
    }
}
