/*
 * Stand-in for the AMap SDK class BitmapDescriptor: names the image of a marker (a drawable resource id).
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
