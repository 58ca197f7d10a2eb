/*
 * Stand-in for the AMap navigation SDK class AMapNaviStep: one step of a route, with its points.
 */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviStep {
    private final List<NaviLatLng> coords;

    public AMapNaviStep(List<NaviLatLng> coords) {
        this.coords = coords;
    }

    public List<NaviLatLng> getCoords() {
        return coords;
    }
}
