/*
 * Stand-in for the AMap SDK class Text: a text label kept by the stand-in map (AMap) until removed.
 */
package com.amap.api.maps.model;

import java.util.Collection;

public final class Text {
    private final Collection<Object> overlays;
    private LatLng position;
    private String text;

    /** Made by AMap.addText; overlays is the map's list it is kept in. */
    public Text(TextOptions options, Collection<Object> overlays) {
        this.overlays = overlays;
        position = options.position;
        text = options.text;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
