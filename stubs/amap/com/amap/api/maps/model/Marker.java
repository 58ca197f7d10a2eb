/*
 * Stand-in for the AMap SDK class Marker: a marker kept by the stand-in map (AMap) until removed.
 */
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Object> overlays;
    private LatLng position;
    private String snippet;
    private final float anchorU;
    private final float anchorV;

    /** Made by AMap.addMarker; overlays is the map's list it is kept in. */
    public Marker(MarkerOptions options, Collection<Object> overlays) {
        this.overlays = overlays;
        position = options.position;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        overlays.add(this);
    }

    public void remove() {
        overlays.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
