/*
 * Sets the target's display name. A non-empty override is written directly; otherwise a
 * reverse-geocode request is started and the name is left for the geocode listener to fill.
 */
package com.coder.electricapp.components.map

import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery

/** 解析目标位置名称（若传入则用传入值，否则逆地理编码） */
fun resolveTargetName(
    targetNameOverride: String?,
    targetLatLng: LatLng,
    geocodeSearch: GeocodeSearch,
    targetLocationName: MutableState<String>
) {
    if (!targetNameOverride.isNullOrEmpty()) {
        targetLocationName.value = targetNameOverride
    } else {
        try {
            // The search covers 200 meters around the target, with coordinates given in the
            // autonavi system, and failures only log.
            val query = RegeocodeQuery(
                LatLonPoint(
                    targetLatLng.latitude,
                    targetLatLng.longitude
                ), 200f, "autonavi"
            )
            geocodeSearch.getFromLocationAsyn(query)
        } catch (e: Exception) {
            Log.e("AMapComponent", "目标位置地理编码失败", e)
        }
    }
}
