/*
 * Stand-in for the AMap SDK class TextOptions: what AMap.addText is to place. The stand-in map draws
 * nothing, so the text and its position are stored and the look (colours, size, typeface, alignment,
 * z-index) is accepted and dropped.
 */
package com.amap.api.maps.model;

import android.graphics.Typeface;

public final class TextOptions {
    LatLng position;
    String text;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontColor(int color) {
        return this;
    }

    public TextOptions fontSize(int size) {
        return this;
    }

    public TextOptions backgroundColor(int color) {
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        return this;
    }

    public TextOptions zIndex(float zIndex) {
        return this;
    }
}
