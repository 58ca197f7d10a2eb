/*
 * Gets one high-accuracy fix from the AMap location client inside a cancellable coroutine and
 * turns it into a distance text to a target point. getCurrentLocation creates a new client on
 * every call and destroys it when the fix arrives or the coroutine is cancelled.
 * calculateDistanceToTarget awaits that fix and formats the straight-line distance.
 */
package com.coder.electricapp.utils

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 定位工具类
 * 基于高德定位获取当前位置，并计算到目标点的距离
 */
object LocationUtils {

    /**
     * 单次定位获取当前坐标
     * @return Pair(纬度, 经度)，定位失败返回null
     */
    suspend fun getCurrentLocation(context: Context): Pair<Double, Double>? =
        suspendCancellableCoroutine { cont ->
            val client = AMapLocationClient(context.applicationContext)
            client.setLocationOption(AMapLocationClientOption().apply {
                setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                setOnceLocation(true)
            })
            client.setLocationListener { location ->
                client.onDestroy()
                val fix = if (location != null && location.errorCode == 0) location.latitude to location.longitude else null
                // Checking isActive skips the resume once the coroutine has been cancelled or
                // already resumed.
                if (cont.isActive) cont.resume(fix)
            }
            cont.invokeOnCancellation { client.onDestroy() }
            client.startLocation()
        }

    /**
     * 计算当前位置到目标点的直线距离
     * @return 距离文字，不足1000米显示"850m"，否则显示"1.2km"；定位失败返回"距离未知"
     */
    suspend fun calculateDistanceToTarget(context: Context, targetLatitude: Double, targetLongitude: Double): String {
        val (lat, lng) = getCurrentLocation(context) ?: return "距离未知"
        val distance = AMapUtils.calculateLineDistance(LatLng(lat, lng), LatLng(targetLatitude, targetLongitude))
        // For example, 850.7 m gives "850m" because the value is truncated, and 1234 m gives
        // "1.2km".
        return if (distance < 1000) "${distance.toInt()}m" else String.format("%.1fkm", distance / 1000)
    }
}
