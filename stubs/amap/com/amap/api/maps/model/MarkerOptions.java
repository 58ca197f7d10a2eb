/*
 * Stand-in for the AMap SDK class MarkerOptions: what AMap.addMarker is to place. The stand-in map draws
 * nothing and shows no info window, so only what a marker keeps or is hit-tested by is stored; title, icon
 * and z-index are accepted and dropped.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    String snippet;
    float anchorU = 0.5f;
    float anchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }
}
