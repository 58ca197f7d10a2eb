/*
 * Stand-in for the AMap search SDK class RegeocodeQuery: a reverse geocoding request for a point. The
 * stand-in answers with the nearest place's address whatever the radius and coordinate type.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
