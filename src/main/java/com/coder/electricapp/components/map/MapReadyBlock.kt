/*
 * Prepares the AMap behind a MapView once it exists: it polls for the map, sets UI controls, moves
 * the camera to the target at the given zoom, and installs listeners. When the map finishes
 * loading, the shared isMapLoaded state is flipped. Outside selection mode, a CameraChangeListener
 * built from the same overlay, location and path states is then attached, so labels follow later
 * camera moves. Marker taps are looked up in markerMap and passed to onMarkerClick. If the map
 * never appears, it returns without configuring anything or calling onMapReady.
 */
package com.coder.electricapp.components.map

import android.util.Log
import androidx.compose.runtime.MutableState
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Text
import kotlinx.coroutines.delay

/**
 *    地图加载完成块
 */
class MapReadyBlock (
    private val mapView: MapView,
    private val targetLatLng: LatLng,
    private val zoomLevel: Float,
    private val onMapReady: ((AMap) -> Unit)?,
    private val isSelectionMode: Boolean,
    private val isMapLoaded: MutableState<Boolean>,
    private val overlayStartText: MutableState<Text?>,
    private val currentLocation: MutableState<LatLng?>,
    private val overlayEndText: MutableState<Text?>,
    private val overlayDistanceText: MutableState<Text?>,
    private val navigationPath: MutableState<List<LatLng>>,
    private val markerMap: Map<Marker, MapMarker>,
    private val onMarkerClick: ((MapMarker) -> Unit)?
) {
    suspend operator fun invoke() {

        // 等待地图初始化完成
        var retryCount = 0
        // Polls at most 10 times, 100 ms apart, so it waits roughly one second in total before
        // giving up.
        while (mapView.map == null && retryCount < 10) {
            delay(100)
            retryCount++
        }

        val aMap = mapView.map

        if (aMap != null) {
            aMap.let { map ->
                // 配置地图控件
                val uiSettings = map.uiSettings
                uiSettings.isZoomControlsEnabled = true
                uiSettings.isCompassEnabled = true
                uiSettings.isScaleControlsEnabled = true
                uiSettings.isMyLocationButtonEnabled = true

                // 移动到目标位置
                val cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(
                        CameraPosition.Builder()
                            .target(targetLatLng)
                            .zoom(zoomLevel)
                            .build()
                    )
                // Runs before the load listener is set, so the initial view does not wait for the
                // load callback.
                map.moveCamera(cameraUpdate)


                // 地图加载完成后开始绘制
                map.setOnMapLoadedListener {
                    Log.d("AMapComponent", "地图加载完成！开始绘制内容")
                    // NavigationStartBlock also requires this flag to be true before it plans a
                    // route.
                    writeIsMapLoaded(isMapLoaded, true)

                    // 地图加载完成后设置相机变化监听器以实现标签同步
                    if (!isSelectionMode) {
                        // Skipped in selection mode, so labels are not repositioned there; a
                        // failure to attach is swallowed and leaves the map without label syncing.
                        try {
                            map.setOnCameraChangeListener(
                                CameraChangeListener(
                                    overlayStartText = overlayStartText,
                                    aMap = map,
                                    currentLocation = currentLocation,
                                    overlayEndText = overlayEndText,
                                    targetLatLng = targetLatLng,
                                    overlayDistanceText = overlayDistanceText,
                                    navigationPath = navigationPath
                                )
                            )
                        } catch (e: Exception) {
                            // 监听器设置失败
                        }
                    }
                }

                // 设置标记点击监听
                map.setOnMarkerClickListener { marker ->
                    val mapMarker = markerMap[marker]
                    if (mapMarker != null && onMarkerClick != null) {
                        onMarkerClick.invoke(mapMarker)
                    }
                    // Returning true marks every tap as handled, including taps on markers missing
                    // from markerMap, so the SDK's default marker behaviour does not run.
                    true
                }

                // Called last, after controls, camera and listeners are in place, and possibly
                // before the map has finished loading.
                onMapReady?.invoke(map)
            }
        }
    }
}
