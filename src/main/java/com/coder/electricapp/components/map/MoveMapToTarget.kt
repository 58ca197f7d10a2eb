/*
 * Animates the camera to centre on the target at the given zoom level. It does nothing before the
 * map is loaded or when the view has no map object.
 */
package com.coder.electricapp.components.map

import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

/** 目标位置变化时移动地图视角 */
fun moveMapToTarget(
    mapView: MapView,
    isMapLoaded: MutableState<Boolean>,
    targetLatLng: LatLng,
    zoomLevel: Float
) {
    if (!isMapLoaded.value) return
    mapView.map?.let { map ->
        try {
            Log.d(
                "AMapComponent",
                "目标位置变化，移动地图到: ${targetLatLng.latitude}, ${targetLatLng.longitude}"
            )
            // Exceptions from building or running the camera update are logged and swallowed here,
            // so callers never see them.
            map.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(targetLatLng)
                        .zoom(zoomLevel)
                        .build()
                )
            )
        } catch (e: Exception) {
            Log.e("AMapComponent", "移动地图到目标位置失败", e)
        }
    }
}
