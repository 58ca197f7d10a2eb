/*
 * Stand-in for the AMap SDK class Polyline: a line through points, kept by the stand-in map (AMap) until
 * removed.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Object> overlays;
    private List<LatLng> points;

    /** Made by AMap.addPolyline; overlays is the map's list it is kept in. */
    public Polyline(PolylineOptions options, Collection<Object> overlays) {
        this.overlays = overlays;
        points = new ArrayList<>(options.points);
        overlays.add(this);
    }

    public void remove() {
        overlays.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
