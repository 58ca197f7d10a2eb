/*
 * Stand-in for the AMap SDK class BitmapDescriptorFactory: makes a marker image from a drawable resource.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
