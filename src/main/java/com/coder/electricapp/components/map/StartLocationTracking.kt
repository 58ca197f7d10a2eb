/*
 * Configures and starts the location client when the user's own position is shown and no start
 * override exists, then handles each fix in a listener. A successful fix updates the current
 * position and its display name, marks the location fixed, optionally starts navigation to the
 * target, and stops the client in one-shot mode. A failed fix writes an error text as the name,
 * falls back to defaultLocation only if no position is known yet, and still marks the location
 * fixed.
 */
package com.coder.electricapp.components.map

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi

/** 启动当前位置定位（显示我的位置且未传入起点覆盖时） */
fun startLocationTracking(
    showMyLocation: Boolean,
    startOverride: LatLng?,
    realtimeLocationIntervalMs: Long?,
    locationClient: AMapLocationClient,
    startLabelFixedText: String?,
    enableNavigation: Boolean,
    context: Context,
    aMapNavi: AMapNavi?,
    targetLatLng: LatLng,
    defaultLocation: LatLng?,
    currentLocation: MutableState<LatLng?>,
    currentLocationName: MutableState<String>,
    isLocationFixed: MutableState<Boolean>
) {
    if (!showMyLocation || startOverride != null) return
    // Realtime mode needs a positive interval, and null, 0 or a negative value all give a single
    // fix. For example, 5000 asks for a fix every 5 seconds, while null gives one fix with the
    // 2000 ms fallback interval.
    val isRealtime = realtimeLocationIntervalMs != null && realtimeLocationIntervalMs > 0
    val clientOption = AMapLocationClientOption().apply {
        setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        setOnceLocation(!isRealtime)
        setInterval(if (isRealtime) realtimeLocationIntervalMs!! else 2000L)
    }
    locationClient.setLocationOption(clientOption)
    locationClient.setLocationListener { amapLocation ->
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                val location =
                    LatLng(amapLocation.latitude, amapLocation.longitude)
                currentLocation.value = location
                // A fixed label wins over every address field. Otherwise the first non-empty
                // choice is used, in this order: the full address, then district plus street plus
                // number, then the district alone, with a generic placeholder last.
                val displayName = startLabelFixedText ?: when {
                    !amapLocation.address.isNullOrEmpty() -> amapLocation.address
                    !amapLocation.street.isNullOrEmpty() -> amapLocation.district + amapLocation.street + amapLocation.streetNum
                    !amapLocation.district.isNullOrEmpty() -> amapLocation.district
                    else -> "当前位置"
                }
                currentLocationName.value = displayName
                if (!isLocationFixed.value) {
                    isLocationFixed.value = true
                }
                Log.d(
                    "AMapComponent",
                    "定位成功: $displayName @ ${amapLocation.latitude},${amapLocation.longitude}"
                )
                // This runs on every successful fix, so in realtime mode the route is restarted at
                // each interval. A null aMapNavi throws here and is caught and logged.
                if (enableNavigation) {
                    try {
                        startNavigation(
                            context,
                            aMapNavi!!,
                            location,
                            targetLatLng
                        ) { _ -> }
                    } catch (e: Exception) {
                        Log.e("AMapComponent", "导航启动失败", e)
                    }
                }
                // Only one-shot mode stops the client after a success, so realtime mode keeps
                // fixes coming.
                if (!isRealtime) {
                    try {
                        locationClient.stopLocation()
                    } catch (e: Exception) {
                    }
                }
            } else {
                val errorMsg =
                    "定位失败: 错误码" + amapLocation.errorCode
                currentLocationName.value = errorMsg
                Log.e(
                    "AMapComponent",
                    errorMsg + ", errorInfo=" + amapLocation.errorInfo
                )
                // An earlier good position is kept when a fix fails. defaultLocation, which may
                // itself be null, only fills an empty position.
                if (currentLocation.value == null) {
                    currentLocation.value = defaultLocation
                }
                if (!isLocationFixed.value) {
                    isLocationFixed.value = true
                }
                // This flag equals !isRealtime, so realtime tracking keeps running after errors.
                if (clientOption.isOnceLocation) {
                    try {
                        locationClient.stopLocation()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
    // The option and listener are installed before starting, so the very first fix is handled with
    // them.
    try {
        locationClient.startLocation()
    } catch (e: Exception) {
    }
}
