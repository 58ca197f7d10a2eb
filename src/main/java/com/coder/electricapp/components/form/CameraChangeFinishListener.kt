/*
 * Copies the map camera's final target coordinate into shared Compose state, so readers of that
 * state see where panning stopped.
 */
package com.coder.electricapp.components.form

import androidx.compose.runtime.MutableState
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

class CameraChangeFinishListener(
    private val currentLocation: MutableState<LatLng?>
) : AMap.OnCameraChangeListener {
    override fun onCameraChange(position: CameraPosition?) {
    }

    /**
     * A null position or target is skipped and the previous value is kept; in-progress moves are
     * ignored.
     */
    override fun onCameraChangeFinish(position: CameraPosition?) {
        position?.target?.let { location ->
            currentLocation.value = location
        }
    }
}
