/*
 * Turns the map's my-location layer on or off and, when turning it on, applies a new location
 * style.
 */
package com.coder.electricapp.components.map

import android.util.Log
import com.amap.api.maps.MapView
import com.amap.api.maps.model.MyLocationStyle

internal fun enableMyLocation(mapView: MapView, showMyLocation: Boolean) {
    mapView.map?.let { amap ->
        try {
            amap.isMyLocationEnabled = showMyLocation
            if (showMyLocation) {
                val myLocationStyle = MyLocationStyle().apply {
                    myLocationType(5)
                    showMyLocation(true)
                }
                amap.myLocationStyle = myLocationStyle
            }
        } catch (e: SecurityException) {
            Log.w("AMapComponent", "位置权限未授予", e)
        }
    }
}
