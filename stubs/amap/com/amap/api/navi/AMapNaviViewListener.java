/*
 * Stand-in for the AMap navigation SDK interface AMapNaviViewListener: what AMapNaviView tells its
 * listener. The stand-in view calls onNaviCancel from its exit button; the rest are declared as in the
 * SDK, since the app implements them all.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mapMode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean isLock);

    void onNaviViewLoaded();

    void onMapTypeChanged(int mapType);

    void onNaviViewShowMode(int showMode);
}
