/*
 * Keeps the start, end and distance Text overlays pinned near their map points as the camera
 * moves. When a camera move finishes, each overlay that is present gets a new position,
 * pixel-offset from its anchor: the current location, the fixed target, or the middle point of the
 * navigation path. The offset is chosen from the final zoom. Overlays, location and path are
 * shared MutableState objects read at that moment, so the latest values are used.
 */
package com.coder.electricapp.components.map

import androidx.compose.runtime.MutableState
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Text

/**
 *   相机变化监听器
 */
class CameraChangeListener(
    private val overlayStartText: MutableState<Text?>,
    private val aMap: AMap,
    private val currentLocation: MutableState<LatLng?>,
    private val overlayEndText: MutableState<Text?>,
    private val targetLatLng: LatLng,
    private val overlayDistanceText: MutableState<Text?>,
    private val navigationPath: MutableState<List<LatLng>>
) : AMap.OnCameraChangeListener {

    /**
     * Left empty so overlays move only once the camera settles, not on every intermediate frame.
     */
    override fun onCameraChange(position: CameraPosition?) {
    }

    override fun onCameraChangeFinish(position: CameraPosition?) {
        // A null position skips everything, and an exception in any step stops the remaining label
        // updates for this move.
        position?.let { pos ->
            try {
                // 更新起点标签位置（基于当前缩放级别）- 使用Text覆盖物
                readOverlayStartText(overlayStartText)?.let { text ->
                    readCurrentLocation(currentLocation)?.let { loc ->
                        text.position = getOffsetLatLng(aMap, loc, pixelOffsetX = 0, pixelOffsetY = getLabelOffsetForZoom(pos.zoom))
                    }
                }

                // 更新终点标签位置 - 使用Text覆盖物
                readOverlayEndText(overlayEndText)?.let { text ->
                    text.position = getOffsetLatLng(aMap, targetLatLng, pixelOffsetX = 0, pixelOffsetY = getLabelOffsetForZoom(pos.zoom))
                }

                // 更新距离标签位置 - 使用Text覆盖物
                readOverlayDistanceText(overlayDistanceText)?.let { distanceText ->
                    readNavigationPath(navigationPath)?.let { path ->
                        if (path.isNotEmpty()) {
                            // Takes the element at index size / 2: a 5-point path gives index 2, a
                            // 4-point path also gives 2, and a single point gives 0.
                            val midPoint = path[path.size / 2]
                            distanceText.position = getOffsetLatLng(
                                aMap,
                                midPoint,
                                pixelOffsetX = 0,
                                pixelOffsetY = getDistanceOffsetForZoom(pos.zoom)
                            )
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
