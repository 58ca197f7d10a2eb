/*
 * Stand-in for the AMap SDK class AMapUtils: the straight-line (great-circle) distance in metres between
 * two points, as the SDK gives it.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.Places;

public final class AMapUtils {
    public static float calculateLineDistance(LatLng from, LatLng to) {
        return (float) Places.distance(from.latitude, from.longitude, to.latitude, to.longitude);
    }
}
