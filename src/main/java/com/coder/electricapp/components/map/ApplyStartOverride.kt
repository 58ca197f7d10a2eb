/*
 * When a start point is supplied, this uses it as the fixed current position and names it, either
 * from the given label or through an asynchronous reverse-geocode. It then calls startNavigation
 * from that point to the target. A null override returns at once and leaves all state untouched.
 */
package com.coder.electricapp.components.map

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery

/** 若传入了起点覆盖，则将其设为当前位置并开始导航 */
fun applyStartOverride(
    startOverride: LatLng?,
    startNameOverride: String?,
    geocodeSearch: GeocodeSearch,
    context: Context,
    aMapNavi: AMapNavi?,
    targetLatLng: LatLng,
    currentLocation: MutableState<LatLng?>,
    isLocationFixed: MutableState<Boolean>,
    currentLocationName: MutableState<String>
) {
    val override = startOverride ?: return
    try {
        currentLocation.value = override
        isLocationFixed.value = true
        if (!startNameOverride.isNullOrEmpty()) {
            currentLocationName.value = startNameOverride
        } else {
            // No name is written here. The reverse-geocode result, searched within a 200-meter
            // radius, goes to whatever listener geocodeSearch already has.
            val query = RegeocodeQuery(
                LatLonPoint(
                    override.latitude,
                    override.longitude
                ), 200f, "autonavi"
            )
            geocodeSearch.getFromLocationAsyn(query)
        }
        startNavigation(
            context,
            aMapNavi!!,
            override,
            targetLatLng
        ) { _ -> }
    } catch (e: Exception) {
        Log.e("applyStartOverride", "Navigation from start override failed", e)
    }
}
