/*
 * Stand-in for the AMap navigation SDK class AMapTravelInfo (in newer navigation SDKs than the one
 * published): the travel mode for AMapNavi.setTravelInfo, 4 being riding.
 */
package com.amap.api.navi.model;

public class AMapTravelInfo {
    private final int travelType;

    public AMapTravelInfo(int travelType) {
        this.travelType = travelType;
    }

    public int getTravelType() {
        return travelType;
    }
}
