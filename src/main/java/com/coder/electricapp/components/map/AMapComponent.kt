/*
 * Hosts an AMap MapView that shows a destination, a start point and custom markers, and can plan a
 * ride route between them. All state lives in remembered MutableState holders that are passed,
 * unread, into top-level helpers; each LaunchedEffect is keyed on the values its helper depends
 * on, so a change in location, map readiness or route state reruns it. The start point comes from
 * device tracking or from targetLatLng, NaviListener is given the route distance, duration, path
 * and calculated-flag states, and the overlay updater redraws from all of them.
 */
package com.coder.electricapp.components.map

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.Text
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.geocoder.GeocodeSearch

/**
 * 高德地图组件：目标地址（终点）、起点（设备定位或传入的位置）、其他标记，以及起点到终点的骑行路线和距离。
 *
 * @param initialLatLng 目标地址，也是地图初始中心
 * @param useDefaultGps 显示并定位设备当前位置作为起点
 * @param showElectricianRoute 规划并显示路线
 * @param startMarkerDragEnabled 选点模式：不画起点和终点
 * @param targetLatLng 传入的起点（如电工位置），给出时不再定位
 * @param targetTitle 传入起点的名称，为空时逆地理编码
 * @param realtimeUpdateSeq 起点刷新序号，变化时即使位置未变也重新规划路线
 * @param destinationTitle 目标地址名称，为空时逆地理编码
 * @param refreshInterval 实时定位间隔（毫秒），为空时只定位一次
 * @param currentLocationTitle 起点标签的固定文字
 * @param onClearMarkers 清除标记的回调，组件自身不清除标记
 */
@Composable
fun AMapComponent(
    modifier: Modifier = Modifier,
    initialLatLng: LatLng,
    initialZoom: Float = 15f,
    useDefaultGps: Boolean = false,
    customMarkers: List<MapMarker> = emptyList(),
    showElectricianRoute: Boolean = false,
    startMarkerDragEnabled: Boolean = false,
    targetLatLng: LatLng? = null,
    targetTitle: String? = null,
    realtimeUpdateSeq: Int = 0,
    destinationTitle: String? = null,
    refreshInterval: Long? = null,
    currentLocationTitle: String? = null,
    onMapReady: ((AMap) -> Unit)? = null,
    onMarkerClick: ((MapMarker) -> Unit)? = null,
    onClearMarkers: () -> Unit = {}
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Created once with an empty Bundle and reused across recompositions.
    val mapView = remember { MapView(context).apply { onCreate(Bundle()) } }
    val aMapNavi = remember { AMapNavi.getInstance(context) }
    val geocodeSearch = remember { GeocodeSearch(context) }
    val locationClient = remember { AMapLocationClient(context) }

    // 地图状态
    val isMapLoaded = remember { mutableStateOf(false) }
    val currentLocation = remember { mutableStateOf<LatLng?>(null) }
    val currentLocationName = remember { mutableStateOf("") }
    val targetLocationName = remember { mutableStateOf("") }
    val isLocationFixed = remember { mutableStateOf(false) }
    val navigationPath = remember { mutableStateOf<List<LatLng>>(emptyList()) }
    val isRouteCalculated = remember { mutableStateOf(false) }
    val routeDistance = remember { mutableStateOf("") }
    val routeDuration = remember { mutableStateOf("") }

    // 覆盖物
    val overlayStartMarker = remember { mutableStateOf<Marker?>(null) }
    val overlayStartText = remember { mutableStateOf<Text?>(null) }
    val overlayEndMarker = remember { mutableStateOf<Marker?>(null) }
    val overlayEndText = remember { mutableStateOf<Text?>(null) }
    val overlayPolyline = remember { mutableStateOf<Polyline?>(null) }
    val overlayDistanceText = remember { mutableStateOf<Text?>(null) }
    // Custom markers keyed by string; markerMap links SDK markers back to MapMarker and is a plain
    // map, so writing it causes no recomposition. Both go to the overlay updater, and markerMap
    // also to the ready block with onMarkerClick.
    val overlayOtherMarkers = remember { mutableStateMapOf<String, Marker>() }
    val markerMap = remember { mutableMapOf<Marker, MapMarker>() }

    // Built once with the first initialLatLng; later values of initialLatLng do not reach this
    // listener instance.
    val naviListener = remember {
        NaviListener(aMapNavi, null, routeDistance, routeDuration, currentLocation, initialLatLng, navigationPath, isRouteCalculated)
    }

    // 生命周期：MapView 随页面恢复/暂停，离开时销毁并移除导航监听
    DisposableEffect(lifecycleOwner) {
        // Only resume and pause are forwarded to the MapView; other lifecycle events are ignored
        // here.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The listener is added when the effect starts; NaviDisposable is returned as the dispose
        // result and is given everything needed to undo this setup.
        aMapNavi.addAMapNaviListener(naviListener)
        NaviDisposable(lifecycleOwner, observer, mapView, aMapNavi, naviListener)
    }
    DisposableEffect(locationClient) {
        onDispose {
            // Tracking is stopped before the client is destroyed.
            locationClient.stopLocation()
            locationClient.onDestroy()
        }
    }

    // Runs once; MapReadyBlock builds a function that is invoked right away.
    LaunchedEffect(Unit) {
        MapReadyBlock(
            mapView, initialLatLng, initialZoom, onMapReady, startMarkerDragEnabled, isMapLoaded, overlayStartText,
            currentLocation, overlayEndText, overlayDistanceText, navigationPath, markerMap, onMarkerClick
        )()
    }
    // Reruns when the target changes or when the map finishes loading, so a target set before load
    // is still applied.
    LaunchedEffect(initialLatLng, isMapLoaded.value) {
        moveMapToTarget(mapView, isMapLoaded, initialLatLng, initialZoom)
    }
    // The listener is replaced before resolveTargetName, so it holds the current initialLatLng
    // when the search answers.
    LaunchedEffect(initialLatLng, destinationTitle) {
        geocodeSearch.setOnGeocodeSearchListener(
            GeocodeListener(currentLocation, initialLatLng, currentLocationName, targetLocationName)
        )
        resolveTargetName(destinationTitle, initialLatLng, geocodeSearch, targetLocationName)
    }
    LaunchedEffect(useDefaultGps) {
        enableMyLocation(mapView, useDefaultGps)
    }
    // Keyed on whether targetLatLng is null, not on its value, so moving a supplied start point
    // does not restart tracking; only switching between supplied and tracked does.
    LaunchedEffect(useDefaultGps, targetLatLng == null, refreshInterval, showElectricianRoute, initialLatLng, currentLocationTitle) {
        startLocationTracking(
            useDefaultGps, targetLatLng, refreshInterval, locationClient, currentLocationTitle, showElectricianRoute,
            context, aMapNavi, initialLatLng, null, currentLocation, currentLocationName, isLocationFixed
        )
    }
    // realtimeUpdateSeq is a key so an unchanged start point can still be reapplied and the route
    // planned again.
    LaunchedEffect(targetLatLng, realtimeUpdateSeq, initialLatLng) {
        applyStartOverride(
            targetLatLng, targetTitle, geocodeSearch, context, aMapNavi, initialLatLng,
            currentLocation, isLocationFixed, currentLocationName
        )
    }
    // Reruns on every input that can make route planning possible; NavigationStartBlock builds a
    // function invoked at once.
    LaunchedEffect(currentLocation.value, isLocationFixed.value, isMapLoaded.value, isRouteCalculated.value) {
        NavigationStartBlock(
            showElectricianRoute, initialLatLng, targetTitle, geocodeSearch, context, aMapNavi,
            currentLocation, isLocationFixed, isMapLoaded, isRouteCalculated
        )()
    }
    LaunchedEffect(navigationPath.value, isMapLoaded.value) {
        adjustCameraForRoute(mapView, isMapLoaded, navigationPath, currentLocation, initialLatLng)
    }
    // Keyed on every displayed value, so a change in any of them redraws the overlays.
    LaunchedEffect(
        isMapLoaded.value, currentLocation.value, currentLocationName.value, targetLocationName.value,
        navigationPath.value, isRouteCalculated.value, routeDistance.value, customMarkers, initialLatLng,
        showElectricianRoute, startMarkerDragEnabled, currentLocationTitle
    ) {
        updateMapOverlays(
            mapView, isMapLoaded, startMarkerDragEnabled, currentLocationTitle, overlayStartMarker, overlayStartText,
            currentLocation, currentLocationName, initialLatLng, overlayEndMarker, overlayEndText, targetLocationName,
            customMarkers, overlayOtherMarkers, markerMap, showElectricianRoute, navigationPath, isRouteCalculated,
            overlayPolyline, overlayDistanceText, routeDistance
        )
    }

    AndroidView(factory = { mapView }, modifier = modifier)
}

// 状态读写
internal fun readCurrentLocation(state: MutableState<LatLng?>): LatLng? = state.value
internal fun readIsLocationFixed(state: MutableState<Boolean>): Boolean = state.value
internal fun readIsMapLoaded(state: MutableState<Boolean>): Boolean = state.value
internal fun readIsRouteCalculated(state: MutableState<Boolean>): Boolean = state.value
internal fun readNavigationPath(state: MutableState<List<LatLng>>): List<LatLng> = state.value
internal fun readOverlayStartText(state: MutableState<Text?>): Text? = state.value
internal fun readOverlayEndText(state: MutableState<Text?>): Text? = state.value
internal fun readOverlayDistanceText(state: MutableState<Text?>): Text? = state.value
internal fun writeCurrentLocationName(state: MutableState<String>, value: String) { state.value = value }
internal fun writeTargetLocationName(state: MutableState<String>, value: String) { state.value = value }
internal fun writeIsMapLoaded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** 将坐标在屏幕上平移若干像素后得到的坐标（用于把标签放在标记上方） */
fun getOffsetLatLng(aMap: AMap, latLng: LatLng, pixelOffsetX: Int, pixelOffsetY: Int): LatLng {
    // Projects to screen pixels, shifts, and projects back, so the shift is the same on screen at
    // any zoom; an offset of (0, -24) gives the point 24 px above.
    val projection = aMap.projection
    val point = projection.toScreenLocation(latLng)
    return projection.fromScreenLocation(Point(point.x + pixelOffsetX, point.y + pixelOffsetY))
}

/**
 * 起点/终点标签的纵向像素偏移：标记图标（32dp，锚点在底部）之上，再加半个标签高。
 * 图标和文字都按像素绘制，所以各缩放级别偏移相同。
 */
fun getLabelOffsetForZoom(zoom: Float): Int = -(32 * Resources.getSystem().displayMetrics.density).toInt() - 24

/** 距离标签的纵向像素偏移：路线中点之上半个标签高 */
fun getDistanceOffsetForZoom(zoom: Float): Int = -24

/** 规划起点到终点的骑行路线；结果由 NaviListener 收到，onResult 得到是否已开始规划 */
fun startNavigation(context: Context, aMapNavi: AMapNavi, start: LatLng, end: LatLng, onResult: (Boolean) -> Unit) {
    // Coordinates are converted to NaviLatLng; onResult receives calculateRideRoute's boolean
    // right away, before any route exists.
    onResult(aMapNavi.calculateRideRoute(NaviLatLng(start.latitude, start.longitude), NaviLatLng(end.latitude, end.longitude)))
}

/** 调整视角，使当前位置、目标位置和整条路线都在地图内 */
fun adjustCameraView(map: AMap, current: LatLng, target: LatLng, path: List<LatLng>) {
    // Bounds start from both endpoints, so an empty path still frames start and destination; 100
    // is the padding in pixels around the bounds.
    val bounds = LatLngBounds.Builder().include(current).include(target)
    path.forEach { bounds.include(it) }
    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
}
