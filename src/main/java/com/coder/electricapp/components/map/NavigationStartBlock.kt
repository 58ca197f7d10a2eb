/*
 * Starts route planning from the current location to the target when every precondition holds.
 * First, unless a start name is supplied, it fires an asynchronous reverse-geocode of the current
 * location through geocodeSearch; the result arrives in whatever listener geocodeSearch holds.
 * Navigation then goes to startNavigation with an empty callback.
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

/**
 *   开始导航块
 */
class NavigationStartBlock (
    private val enableNavigation: Boolean,
    private val targetLatLng: LatLng,
    private val startNameOverride: String?,
    private val geocodeSearch: GeocodeSearch,
    private val context: Context,
    private val aMapNavi: AMapNavi?,
    private val currentLocation: MutableState<LatLng?>,
    private val isLocationFixed: MutableState<Boolean>,
    private val isMapLoaded: MutableState<Boolean>,
    private val isRouteCalculated: MutableState<Boolean>
) {
    operator fun invoke() {
        // Requires a known and fixed location, navigation enabled, a loaded map and no route yet.
        // This call does not set isRouteCalculated, so each call made while all of these hold
        // starts again.
        if (readCurrentLocation(currentLocation) != null && readIsLocationFixed(isLocationFixed) &&
            enableNavigation && readIsMapLoaded(isMapLoaded) && !readIsRouteCalculated(isRouteCalculated)) {
            Log.d("AMapComponent", "开始路线规划: start=${readCurrentLocation(currentLocation)}, end=$targetLatLng")
            // A non-empty startNameOverride skips the lookup; both null and "" trigger it.
            if (startNameOverride.isNullOrEmpty()) {
                try {
                    // 当前位置的位置名称
                    val query = RegeocodeQuery(
                        LatLonPoint(readCurrentLocation(currentLocation)!!.latitude, readCurrentLocation(currentLocation)!!.longitude),
                        200f,
                        "autonavi"
                    )
                    geocodeSearch.getFromLocationAsyn(query)
                } catch (e: Exception) {
                    // A failure here is logged, and navigation below still starts.
                    Log.e("AMapComponent", "当前位置地理编码失败", e)
                }
            }
            // With no AMapNavi instance, only the geocode lookup happens.
            if (aMapNavi != null) {
                startNavigation(context,aMapNavi, readCurrentLocation(currentLocation)!!, targetLatLng) {
                }
            }
        }
    }
}
