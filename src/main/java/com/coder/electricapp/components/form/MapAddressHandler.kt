/*
 * Turns a coordinate into CandidateAddress entries through the AMap search services, delivering
 * them asynchronously through onResult. searchNearbyAddressesForLocation runs a POI search around
 * the point and maps up to ten hits. On an error code or no hits, it hands the same coordinates
 * and callback to searchGeocodeForLocation, which reverse-geocodes the point into at most one
 * entry. calculateDistance supplies each POI entry's distance label.
 */
package com.coder.electricapp.components.form

import android.content.Context
import android.util.Log
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 地图地址处理工具类
 * 用于处理高德地图地址搜索和地理编码
 */
object MapAddressHandler {
    /**
     * 搜索指定位置附近的地址
     */
    fun searchNearbyAddressesForLocation(
        context: Context, 
        latitude: Double,
        longitude: Double,
        onResult: (List<CandidateAddress>) -> Unit
    ) {
        val location = LatLng(latitude, longitude)
        
        // 使用POI搜索附近地点
        val poiSearch = PoiSearch(context, PoiSearch.Query("", "", ""))
        // The search is limited to a circle centred on the requested point.
        poiSearch.bound = PoiSearch.SearchBound(
            LatLonPoint(latitude, longitude), 1000 // 搜索半径1000米
        )
        
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResult?, errorCode: Int) {
                // Only errorCode 1000 with a non-empty POI list is used here. Anything else goes
                // to the reverse-geocode fallback, which receives the same onResult.
                if (errorCode == 1000 && result != null && result.pois?.isNotEmpty() == true) {
                    // Ids "1" to "10" follow result order, and missing province, city, district or
                    // snippet parts become empty strings. Distances under 1000 m are truncated to
                    // whole meters (999.9 → "999m"); larger ones are shown in km to one decimal
                    // (1111.95 → "1.1km").
                    val addresses = result.pois.take(10).mapIndexed { index, poi ->
                        CandidateAddress(
                            id = (index + 1).toString(),
                            name = poi.title ?: "未知地点",
                            address = (poi.provinceName ?: "") + 
                                    (poi.cityName ?: "") + 
                                    (poi.adName ?: "") + "" + 
                                             (poi.snippet ?: ""),
                            latLng = LatLng(
                                poi.latLonPoint.latitude, 
                                poi.latLonPoint.longitude
                            ),
                            distance = calculateDistance(
                                latitude, longitude, 
                                poi.latLonPoint.latitude, poi.latLonPoint.longitude
                            ).let { distance ->
                                if (distance < 1000) "${distance.toInt()}m"
                                else "${(distance / 1000).let { String.format("%.1f", it) }}km"
                            },
                            province = poi.provinceName ?: "",
                            city = poi.cityName ?: "",
                            area = poi.adName ?: ""
                        )
                    }
                    onResult(addresses)
                } else {
                    // 如果POI搜索失败，尝试地理编码
                    searchGeocodeForLocation(context, latitude, longitude, onResult)
                }
            }
            
            // Single-item lookups are never started here, so this callback does nothing.
            override fun onPoiItemSearched(item: PoiItem?, errorCode: Int) {}
        })
        
        // The listener is attached before the search starts, so results arrive only through it.
        poiSearch.searchPOIAsyn()
    }
    
    /**
     * 通过地理编码搜索地址
     */
    fun searchGeocodeForLocation(
        context: Context, 
        latitude: Double,
        longitude: Double,
        onResult: (List<CandidateAddress>) -> Unit
    ) {
        // 使用GeocodeSearch进行逆地理编码
        val geocodeSearch = GeocodeSearch(context)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, errorCode: Int) {
                if (errorCode == 1000 && result != null && result.regeocodeAddress != null) {
                    val address = result.regeocodeAddress
                    // The single entry sits at the queried point itself, hence the distance "0m";
                    // formatAddress serves as both name and address.
                    val addressInfo = CandidateAddress(
                        id = "geocode_0",
                        name = address.formatAddress ?: "当前位置",
                        address = address.formatAddress ?: "",
                        latLng = LatLng(latitude, longitude),
                        distance = "0m",
                        province = address.province ?: "",
                        city = address.city ?: "",
                        area = address.district ?: ""
                    )
                    onResult(listOf(addressInfo))
                } else {
                    Log.e("MapAddressHandler", "地理编码搜索失败: errorCode=$errorCode")
                    // Failure still calls onResult, with an empty list, so callers must handle
                    // receiving no candidates.
                    onResult(emptyList()) // 返回空列表
                }
            }
            
            override fun onGeocodeSearched(result: GeocodeResult?, errorCode: Int) {}
        })
        
        val latLonPoint = LatLonPoint(latitude, longitude)
        val query = RegeocodeQuery(latLonPoint, 200f, "autonavi")
        geocodeSearch.getFromLocationAsyn(query)
    }
    
    /**
     * 计算两点之间的距离
     */
    private fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Haversine distance on a sphere of radius R meters. Example: two points 0.01° of latitude
        // apart on one meridian give Δφ ≈ 1.745e-4 rad, so R·c ≈ 1112 m.
        val R = 6371e3 // 地球半径，米
        val φ1 = Math.toRadians(lat1)
        val φ2 = Math.toRadians(lat2)
        val Δφ = Math.toRadians(lat2 - lat1)
        val Δλ = Math.toRadians(lon2 - lon1)

        val a = sin(Δφ / 2) * sin(Δφ / 2) +
                cos(φ1) * cos(φ2) *
                sin(Δλ / 2) * sin(Δλ / 2)
        // a is the squared half-chord length, and c turns it into the central angle in radians.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return R * c
    }
}
