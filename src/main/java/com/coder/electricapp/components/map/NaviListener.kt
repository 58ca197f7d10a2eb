/*
 * Turns an AMapNavi route-calculation result into Compose state owned by the caller: distance and
 * duration text, a list of route points for drawing, and a flag marking the route as calculated.
 * On the AMapCalcRouteResult success callback it reads the first path from aMapNavi.naviPaths. It
 * takes points from coordList, then from step coords, then a straight line from currentLocation to
 * targetLatLng. The MutableState objects are passed in, so writes here reach the composables that
 * read them. Failure callbacks only log, and the other listener methods do nothing.
 */
package com.coder.electricapp.components.map

import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo

/**
 * 导航监听器
 */
class NaviListener(
    private val aMapNavi: AMapNavi,
    private val onNavigationStart: (() -> Unit)?,
    private val routeDistance: MutableState<String>,
    private val routeDuration: MutableState<String>,
    private val currentLocation: MutableState<LatLng?>,
    private val targetLatLng: LatLng,
    private val navigationPath: MutableState<List<LatLng>>,
    private val isRouteCalculated: MutableState<Boolean>
) : AMapNaviListener {
    /**
     * This IntArray overload is empty; route state is only updated by the AMapCalcRouteResult
     * overload below.
     */
    override fun onCalculateRouteSuccess(ints: IntArray) {
    }
    
    /**
     * Only logs, so every state field keeps its previous value, including isRouteCalculated.
     */
    override fun onCalculateRouteFailure(errorInfo: Int) {
        Log.e("AMapComponent", "路径规划失败: errorInfo=$errorInfo")
    }
    
    override fun onCalculateRouteSuccess(aMapCalcRouteResult: AMapCalcRouteResult?) {
        Log.d("AMapComponent", "路径规划成功")
        try {
            val paths = aMapNavi.naviPaths
            if (paths != null && paths.isNotEmpty()) {
                // naviPaths is a map, and only its first value in iteration order is used; any
                // other candidate routes are ignored.
                val naviPath = paths.values.firstOrNull()
                if (naviPath != null) {
                    // 获取路径信息（距离和时间）
                    val length = naviPath.allLength
                    // The code treats length as metres and time as seconds: 850 gives "850米", and
                    // 12345 gives 12.345 and so "12.3公里".
                    val time = naviPath.allTime
                    
                    // 格式化距离
                    routeDistance.value = if (length >= 1000) {
                        // String.format uses the default locale, so the decimal separator follows
                        // the device settings.
                        String.format("%.1f公里", length / 1000.0)
                    } else {
                        "${length}米"
                    }
                    
                    // 格式化用时
                    val hours = time / 3600
                    // Integer division drops leftover seconds: 3725 gives 1 hour 2 minutes,
                    // "1小时2分钟", while 59 gives 0 and 0, so the text is "1分钟内".
                    val minutes = (time % 3600) / 60
                    routeDuration.value = when {
                        hours > 0 -> "${hours}小时${minutes}分钟"
                        minutes > 0 -> "${minutes}分钟"
                        else -> "1分钟内"
                    }
                    
                    Log.d("AMapComponent", "路径信息: 距离=${routeDistance.value}, 时间=${routeDuration.value}")
                    
                    // Filled by the first source that yields any point; later sources are tried
                    // only while this list is still empty.
                    val aMapNaviCoords = mutableListOf<LatLng>()
                    
                    // 尝试获取路径坐标
                    // 方法1: 尝试从coordList获取（如果可用）
                    try {
                        // A failure reading coordList is caught and logged, so control falls
                        // through to the steps source instead of aborting the whole callback.
                        val coordList = naviPath.coordList
                        if (coordList != null && coordList.isNotEmpty()) {
                            // 从coordList转换为LatLng
                            for (coord in coordList) {
                                aMapNaviCoords.add(LatLng(coord.latitude, coord.longitude))
                            }
                            Log.d("AMapComponent", "从coordList获取路径点数: ${aMapNaviCoords.size}")
                        }
                    } catch (e: Exception) {
                        Log.w("AMapComponent", "从coordList获取路径失败", e)
                    }
                    
                    // 方法2: 如果coordList为空，从steps中获取路径点
                    if (aMapNaviCoords.isEmpty()) {
                        try {
                            // Step coords are added in step order, and steps whose coords are null
                            // are skipped.
                            val steps = naviPath.steps
                            if (steps != null && steps.isNotEmpty()) {
                                for (step in steps) {
                                    val stepCoords = step.coords
                                    if (stepCoords != null) {
                                        for (coord in stepCoords) {
                                            aMapNaviCoords.add(LatLng(coord.latitude, coord.longitude))
                                        }
                                    }
                                }
                                Log.d("AMapComponent", "从steps获取路径点数: ${aMapNaviCoords.size}")
                            }
                        } catch (e: Exception) {
                            Log.w("AMapComponent", "从steps获取路径失败", e)
                        }
                    }
                    
                    // 如果路径点为空，使用简单直线路径作为后备方案
                    if (aMapNaviCoords.isEmpty()) {
                        // The straight-line fallback needs a known current location; if it is null
                        // the list stays empty and navigationPath keeps its old value.
                        val start = currentLocation.value
                        if (start != null) {
                            aMapNaviCoords.add(start)
                            aMapNaviCoords.add(targetLatLng)
                            Log.d("AMapComponent", "使用简单直线路径，点数: ${aMapNaviCoords.size}")
                        }
                    }
                    
                    val finalPath = aMapNaviCoords
                    
                    if (finalPath.isNotEmpty()) {
                        // The same mutable list instance is handed to the state, not a copy.
                        navigationPath.value = finalPath
                        Log.d("AMapComponent", "最终路径点数: ${finalPath.size}")
                        
                        // 打印前几个路径点用于调试
                        Log.d("AMapComponent", "路径详细信息:")
                        // Logs the first three points and, only when there are more than six, the
                        // last three with their real indices (size 10 logs 0–2 and 7–9); four to
                        // six points log only the first three.
                        finalPath.take(3).forEachIndexed { index, point ->
                            Log.d("AMapComponent", "路径点[$index]: lat=${point.latitude}, lng=${point.longitude}")
                        }
                        if (finalPath.size > 6) {
                            Log.d("AMapComponent", "... (中间省略)")
                            finalPath.takeLast(3).forEachIndexed { index, point ->
                                Log.d("AMapComponent", "路径点[${finalPath.size - 3 + index}]: lat=${point.latitude}, lng=${point.longitude}")
                            }
                        }
                    }
                    
                    // Set true whenever a path object exists, even if no points were found and
                    // navigationPath was left unchanged.
                    isRouteCalculated.value = true
                }
            }
        } catch (e: Exception) {
            // Any exception here skips the remaining steps, but state written before it stays set,
            // and onNavigationStart is still invoked afterwards.
            Log.e("AMapComponent", "获取路径数据失败", e)
        }
        
        // 通知路径规划成功
        onNavigationStart?.invoke()
    }
    
    /**
     * Only logs; neither the route state nor onNavigationStart is touched on this failure
     * overload.
     */
    override fun onCalculateRouteFailure(aMapCalcRouteResult: AMapCalcRouteResult?) {
        Log.e("AMapComponent", "路径规划失败: result=$aMapCalcRouteResult")
    }
    
    /**
     * Navigation lifecycle, guidance text, location, arrival and junction display callbacks are
     * empty; this listener reacts only to route calculation.
     */
    override fun onInitNaviFailure() {}
    override fun onInitNaviSuccess() {}
    override fun onStartNavi(type: Int) {}
    override fun onTrafficStatusUpdate() {}
    override fun onLocationChange(location: AMapNaviLocation?) {}
    override fun onGetNavigationText(type: Int, text: String?) {}
    override fun onGetNavigationText(text: String?) {}
    override fun onEndEmulatorNavi() {}
    override fun onArriveDestination() {}
    override fun onArrivedWayPoint(wayID: Int) {}
    override fun onGpsOpenStatus(enabled: Boolean) {}
    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {}
    override fun onServiceAreaUpdate(event: Array<out AMapServiceAreaInfo>?) {}
    override fun showCross(aMapNaviCross: AMapNaviCross?) {}
    override fun hideCross() {}
    override fun showModeCross(aMapModelCross: AMapModelCross?) {}
    override fun hideModeCross() {}
    override fun showLaneInfo(laneInfos: Array<out AMapLaneInfo>?, laneBackgroundInfo: ByteArray?, laneRecommendedInfo: ByteArray?) {}
    override fun showLaneInfo(laneInfo: AMapLaneInfo?) {}
    override fun hideLaneInfo() {}
    /**
     * Parallel-road and weak-GPS notices are ignored.
     */
    override fun notifyParallelRoad(info: Int) {
    }

    override fun onGpsSignalWeak(weak: Boolean) {
    }

    /**
     * Aimless-mode statistics and congestion updates are ignored, so cruising without a route
     * changes no state here.
     */
    override fun updateAimlessModeStatistics(info: AimLessModeStat?) {

    }

    override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {

    }

    override fun onPlayRing(type: Int) {

    }

    /**
     * Recalculation notices for yaw or traffic jam do nothing here; the route state only changes
     * when a success callback arrives.
     */
    override fun onReCalculateRouteForYaw() {

    }

    override fun onReCalculateRouteForTrafficJam() {

    }

    /**
     * Both traffic-facility overloads, the array form and the single form, are empty.
     */
    override fun OnUpdateTrafficFacility(facilities: Array<out AMapNaviTrafficFacilityInfo?>) {
    }

    override fun OnUpdateTrafficFacility(facility: AMapNaviTrafficFacilityInfo) {

    }

    override fun onNaviRouteNotify(routeNotifyData: AMapNaviRouteNotifyData) {

    }

    /**
     * Camera and interval-camera updates are ignored; nothing about cameras reaches the map state.
     */
    override fun updateCameraInfo(info: Array<out AMapNaviCameraInfo?>?) {

    }

    override fun updateIntervalCameraInfo(info: AMapNaviCameraInfo?, info2: AMapNaviCameraInfo?, info3: Int) {

    }

}
