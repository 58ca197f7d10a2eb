/*
 * Stand-in for the AMap SDK class Projection: turns map points into pixels on the MapView and back, at the
 * camera the map has when it is asked (the stand-in map's Web Mercator projection).
 */
package com.amap.api.maps;

import android.graphics.Point;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        double[] p = map.toScreen(point);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point.x, point.y);
    }
}
