/*
 * Stand-in for the AMap navigation SDK class AMapNaviPath: a planned route, its length in metres, time in
 * seconds, points and steps.
 */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final int allLength;
    private final int allTime;
    private final List<NaviLatLng> coordList;
    private final List<AMapNaviStep> steps;

    public AMapNaviPath(int allLength, int allTime, List<NaviLatLng> coordList, List<AMapNaviStep> steps) {
        this.allLength = allLength;
        this.allTime = allTime;
        this.coordList = coordList;
        this.steps = steps;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }
}
