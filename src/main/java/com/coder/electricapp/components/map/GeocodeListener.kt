/*
 * Turns a reverse-geocode result into a readable address and stores it as either the current or
 * the target location name. One listener serves queries for both points, so it tells them apart by
 * which of the two the queried point lies closer to. Failures are only logged and leave both names
 * unchanged.
 */
package com.coder.electricapp.components.map

import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult

/**
 *    地理编码监听器
 */
class GeocodeListener(
    private val currentLocation: MutableState<LatLng?>,
    private val targetLatLng: LatLng,
    private val currentLocationName: MutableState<String>,
    private val targetLocationName: MutableState<String>
) : GeocodeSearch.OnGeocodeSearchListener {
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Only rCode 1000 with an address is handled as a result; any other code goes to the error
        // log.
        if (rCode == 1000 && result?.regeocodeAddress != null) {
            val amapAddr = result.regeocodeAddress
            // Uses formatAddress when present; otherwise joins province, city, district and
            // township with no separators.
            val address = amapAddr.formatAddress ?: "${amapAddr.province}${amapAddr.city}${amapAddr.district}${amapAddr.township}"

            // 判断是当前位置还是目标位置
            val location = readCurrentLocation(currentLocation)
            if (location != null) {
                val current = LatLonPoint(location.latitude, location.longitude)
                val target = LatLonPoint(
                    result.regeocodeQuery.point.latitude,
                    result.regeocodeQuery.point.longitude
                )
                // This is plain Euclidean distance in degrees, not metres, which is enough because
                // it is only compared. Example: current (30.0, 120.0), target (30.1, 120.1) and
                // queried point (30.0, 120.0) give 0 against about 0.141, so the current name is
                // set.
                val distToCurrent = Math.sqrt(
                    Math.pow(current.latitude - target.latitude, 2.0) +
                            Math.pow(current.longitude - target.longitude, 2.0)
                )
                val distToTarget = Math.sqrt(
                    Math.pow(targetLatLng.latitude - target.latitude, 2.0) +
                            Math.pow(targetLatLng.longitude - target.longitude, 2.0)
                )

                // A queried point equally far from both goes to the target name.
                if (distToCurrent < distToTarget) {
                    writeCurrentLocationName(currentLocationName, address)
                } else {
                    writeTargetLocationName(targetLocationName, address)
                }
            } else {
                // Without a known current location, every successful result is treated as the
                // target's address.
                writeTargetLocationName(targetLocationName, address)
            }

            Log.d("AMapComponent", "地理编码成功: $address")
        } else {
            Log.e("AMapComponent", "地理编码失败: rCode=$rCode")
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}
}
