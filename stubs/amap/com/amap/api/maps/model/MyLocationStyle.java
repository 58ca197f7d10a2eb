/*
 * Stand-in for the AMap SDK class MyLocationStyle: how the map shows the device's own position. The
 * stand-in map draws nothing, so the style is accepted and dropped.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }
}
