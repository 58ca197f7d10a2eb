/*
 * Stand-in for the AMap search SDK class GeocodeResult: the answer to forward geocoding, which the
 * stand-in is never asked for (only the listener's signature names it).
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
