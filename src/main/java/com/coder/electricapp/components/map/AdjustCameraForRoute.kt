/*
 * Frames the camera around the current position, the target and the route, but only when the map
 * is loaded, a route exists and a position is known. Otherwise it returns without changing
 * anything.
 */
package com.coder.electricapp.components.map

import androidx.compose.runtime.MutableState
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng

/** 根据当前位置、目标位置和导航路线调整地图视角 */
fun adjustCameraForRoute(
    mapView: MapView,
    isMapLoaded: MutableState<Boolean>,
    navigationPath: MutableState<List<LatLng>>,
    currentLocation: MutableState<LatLng?>,
    targetLatLng: LatLng
) {
    if (!isMapLoaded.value) return
    val path = navigationPath.value
    if (path.isNullOrEmpty() || currentLocation.value == null) return
    mapView.map?.let { map ->
        adjustCameraView(
            map,
            currentLocation.value!!,
            targetLatLng,
            path
        )
    }
}
