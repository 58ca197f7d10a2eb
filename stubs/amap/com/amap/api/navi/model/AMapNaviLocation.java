/*
 * Stand-in for the AMap navigation SDK class AMapNaviLocation: the device's position as navigation sees it.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private NaviLatLng coord;

    public NaviLatLng getCoord() {
        return coord;
    }

    public void setCoord(NaviLatLng coord) {
        this.coord = coord;
    }
}
