/*
 * Keeps the AMap overlays in step with Compose state: a start marker and label, an end marker and
 * label, markers for the other points, and a route line with a distance label. Each overlay handle
 * lives in a caller-owned state holder that survives between calls, and null means nothing is on
 * the map. Each helper either creates its overlay, updates it in place, or removes it and clears
 * the holder. updateMapOverlays does nothing until the map is loaded, then runs the four helpers
 * in turn. Label positions come from the camera zoom at call time, so they move only when this
 * runs again.
 */
package com.coder.electricapp.components.map

import android.graphics.Color
import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.Text
import com.amap.api.maps.model.TextOptions
import com.coder.electricapp.R

internal fun updateMapOverlays(
    mapView: MapView,
    isMapLoaded: MutableState<Boolean>,
    isSelectionMode: Boolean,
    startLabelFixedText: String?,
    overlayStartMarker: MutableState<Marker?>,
    overlayStartText: MutableState<Text?>,
    currentLocation: MutableState<LatLng?>,
    currentLocationName: MutableState<String>,
    targetLatLng: LatLng,
    overlayEndMarker: MutableState<Marker?>,
    overlayEndText: MutableState<Text?>,
    targetLocationName: MutableState<String>,
    markers: List<MapMarker>,
    overlayOtherMarkers: SnapshotStateMap<String, Marker>,
    markerMap: MutableMap<Marker, MapMarker>,
    enableNavigation: Boolean,
    navigationPath: MutableState<List<LatLng>>,
    isRouteCalculated: MutableState<Boolean>,
    overlayPolyline: MutableState<Polyline?>,
    overlayDistanceText: MutableState<Text?>,
    routeDistance: MutableState<String>
) {
    // Before load, or with no AMap instance yet, the holders are left untouched so a later call
    // can build everything.
    if (!isMapLoaded.value) return
    val amap = mapView.map ?: return

    ensureStartOverlay(
        isSelectionMode = isSelectionMode,
        startLabelFixedText = startLabelFixedText,
        amap = amap,
        overlayStartMarker = overlayStartMarker,
        overlayStartText = overlayStartText,
        currentLocation = currentLocation,
        currentLocationName = currentLocationName
    )

    ensureEndOverlay(
        isSelectionMode = isSelectionMode,
        targetLatLng = targetLatLng,
        amap = amap,
        overlayEndMarker = overlayEndMarker,
        overlayEndText = overlayEndText,
        targetLocationName = targetLocationName
    )

    ensureOtherMarkers(
        markers = markers,
        overlayOtherMarkers = overlayOtherMarkers,
        targetLatLng = targetLatLng,
        amap = amap,
        markerMap = markerMap
    )

    ensurePolylineOverlay(
        enableNavigation = enableNavigation,
        amap = amap,
        navigationPath = navigationPath,
        isRouteCalculated = isRouteCalculated,
        currentLocation = currentLocation,
        overlayPolyline = overlayPolyline,
        overlayDistanceText = overlayDistanceText,
        routeDistance = routeDistance
    )
}

private fun ensureStartOverlay(
    isSelectionMode: Boolean,
    startLabelFixedText: String?,
    amap: AMap,
    overlayStartMarker: MutableState<Marker?>,
    overlayStartText: MutableState<Text?>,
    currentLocation: MutableState<LatLng?>,
    currentLocationName: MutableState<String>
) {
    // In selection mode the start overlay is taken down. The holder is nulled even if remove()
    // throws, so a stale handle is never reused and the next normal call creates a fresh marker.
    if (isSelectionMode) {
        try {
            overlayStartMarker.value?.remove()
        } catch (_: Exception) {
        }
        overlayStartMarker.value = null
        try {
            overlayStartText.value?.remove()
        } catch (_: Exception) {
        }
        overlayStartText.value = null
        return
    }

    val loc = currentLocation.value
    // Without a known location there is nowhere to put the start point, so it is cleared the same
    // way as in selection mode.
    if (loc == null) {
        try {
            overlayStartMarker.value?.remove()
        } catch (_: Exception) {
        }
        overlayStartMarker.value = null
        try {
            overlayStartText.value?.remove()
        } catch (_: Exception) {
        }
        overlayStartText.value = null
        return
    }

    // The marker is created once and then only moved. The snippet prefers the fixed label and
    // falls back to the current location name.
    if (overlayStartMarker.value == null) {
        overlayStartMarker.value =
            amap.addMarker(
                MarkerOptions()
                    .position(loc)
                    .title("起点")
                    .snippet(
                        startLabelFixedText
                            ?: currentLocationName.value
                    )
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_point))
                    .anchor(0.5f, 1.0f)
                    .zIndex(2f)
            )
    } else {
        // Errors from a marker that can no longer be updated are ignored; the holder keeps its
        // handle.
        try {
            overlayStartMarker.value?.position = loc
            overlayStartMarker.value?.snippet =
                startLabelFixedText ?: currentLocationName.value
        } catch (_: Exception) {
        }
    }

    // The label sits vertically offset from the marker by an amount picked from the current zoom,
    // so it is repositioned on every call.
    val zoom = amap.cameraPosition.zoom
    val labelOffsetY = getLabelOffsetForZoom(zoom)
    val textPos = getOffsetLatLng(amap, loc, 0, labelOffsetY)
    if (overlayStartText.value == null) {
        overlayStartText.value =
            amap.addText(
                TextOptions()
                    .position(textPos)
                    .text(startLabelFixedText ?: currentLocationName.value)
                    .fontColor(Color.parseColor("#333333"))
                    .fontSize(28)
                    .backgroundColor(Color.parseColor("#FFFFFF"))
                    .typeface(Typeface.DEFAULT_BOLD)
                    .align(4, 32)
                    .zIndex(3f)
            )
    } else {
        try {
            overlayStartText.value?.position = textPos
            // The text is rewritten on every update, so a changed location name or fixed label
            // shows up without recreating the label.
            overlayStartText.value?.text =
                startLabelFixedText ?: currentLocationName.value
        } catch (_: Exception) {
        }
    }
}

private fun ensureEndOverlay(
    isSelectionMode: Boolean,
    targetLatLng: LatLng,
    amap: AMap,
    overlayEndMarker: MutableState<Marker?>,
    overlayEndText: MutableState<Text?>,
    targetLocationName: MutableState<String>
) {
    // This mirrors the start overlay, but the target is never null, so selection mode is the only
    // case that removes the end marker.
    if (isSelectionMode) {
        try {
            overlayEndMarker.value?.remove()
        } catch (_: Exception) {
        }
        overlayEndMarker.value = null
        try {
            overlayEndText.value?.remove()
        } catch (_: Exception) {
        }
        overlayEndText.value = null
        return
    }

    if (overlayEndMarker.value == null) {
        overlayEndMarker.value =
            amap.addMarker(
                MarkerOptions()
                    .position(targetLatLng)
                    .title("终点")
                    .snippet(targetLocationName.value)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end_point))
                    .anchor(0.5f, 1.0f)
                    .zIndex(2f)
            )
    } else {
        try {
            overlayEndMarker.value?.position = targetLatLng
            overlayEndMarker.value?.snippet = targetLocationName.value
        } catch (_: Exception) {
        }
    }

    // As with the start label, the offset depends on the zoom at the moment of this call.
    val zoom = amap.cameraPosition.zoom
    val labelOffsetY = getLabelOffsetForZoom(zoom)
    val textPos = getOffsetLatLng(amap, targetLatLng, 0, labelOffsetY)
    if (overlayEndText.value == null) {
        overlayEndText.value =
            amap.addText(
                TextOptions()
                    .position(textPos)
                    .text(targetLocationName.value)
                    .fontColor(Color.parseColor("#333333"))
                    .fontSize(28)
                    .backgroundColor(Color.parseColor("#FFFFFF"))
                    .typeface(Typeface.DEFAULT_BOLD)
                    .align(4, 32)
                    .zIndex(3f)
            )
    } else {
        try {
            overlayEndText.value?.position = textPos
            overlayEndText.value?.text = targetLocationName.value
        } catch (_: Exception) {
        }
    }
}

private fun ensurePolylineOverlay(
    enableNavigation: Boolean,
    amap: AMap,
    navigationPath: MutableState<List<LatLng>>,
    isRouteCalculated: MutableState<Boolean>,
    currentLocation: MutableState<LatLng?>,
    overlayPolyline: MutableState<Polyline?>,
    overlayDistanceText: MutableState<Text?>,
    routeDistance: MutableState<String>
) {
    val path = navigationPath.value
    // Any one of these four conditions removes both the route line and its distance label. This
    // guard also ensures the path is not empty before it is indexed below.
    if (!enableNavigation || !isRouteCalculated.value || path.isEmpty() || currentLocation.value == null) {
        try {
            overlayPolyline.value?.remove()
        } catch (_: Exception) {
        }
        overlayPolyline.value = null
        try {
            overlayDistanceText.value?.remove()
        } catch (_: Exception) {
        }
        overlayDistanceText.value = null
        return
    }

    // After creation the line keeps its style, and setPoints replaces its whole point list with
    // the new path.
    if (overlayPolyline.value == null) {
        overlayPolyline.value =
            amap.addPolyline(
                PolylineOptions()
                    .addAll(path)
                    .width(18f)
                    .color(Color.parseColor("#4A90E2"))
                    .geodesic(true)
                    .zIndex(1f)
            )
    } else {
        try {
            overlayPolyline.value?.setPoints(path)
        } catch (_: Exception) {
        }
    }

    // Integer division gives the middle point: 5 points give index 2 (the third point); 4 points
    // also give index 2, the later of the two middle points.
    val midPoint = path[path.size / 2]
    val zoom = amap.cameraPosition.zoom
    val distanceOffsetY = getDistanceOffsetForZoom(zoom)
    val distTextPos = getOffsetLatLng(amap, midPoint, 0, distanceOffsetY)
    // A new label with no distance yet is created with empty text.
    if (overlayDistanceText.value == null) {
        overlayDistanceText.value =
            amap.addText(
                TextOptions()
                    .position(distTextPos)
                    .text(
                        if (routeDistance.value.isNotEmpty())
                            "距离: ${routeDistance.value}"
                        else ""
                    )
                    .fontColor(Color.parseColor("#FFFFFF"))
                    .fontSize(24)
                    .backgroundColor(Color.parseColor("#4A90E2"))
                    .typeface(Typeface.DEFAULT_BOLD)
                    .align(4, 32)
                    .zIndex(3f)
            )
    } else {
        try {
            overlayDistanceText.value?.position = distTextPos
            // On update, an empty distance leaves the previous text in place rather than blanking
            // it.
            if (routeDistance.value.isNotEmpty()) {
                overlayDistanceText.value?.text = "距离: ${routeDistance.value}"
            }
        } catch (_: Exception) {
        }
    }
}

private fun ensureOtherMarkers(
    markers: List<MapMarker>,
    overlayOtherMarkers: SnapshotStateMap<String, Marker>,
    targetLatLng: LatLng,
    amap: AMap,
    markerMap: MutableMap<Marker, MapMarker>
) {
    // 过滤掉起点和终点标记
    val validMarkers = markers.filter { marker ->
        val isStartPoint = marker.id == "order_location"
        // The end point is matched by coordinates, not by id. A marker within 1e-6 degrees of the
        // target in both latitude and longitude counts as the end and is skipped. The start point
        // is matched by the id "order_location" only.
        val isEndPoint = Math.abs(marker.position.latitude - targetLatLng.latitude) < 1e-6 &&
                Math.abs(marker.position.longitude - targetLatLng.longitude) < 1e-6
        !isStartPoint && !isEndPoint
    }

    // Markers are reconciled by id: ids that are no longer present are removed, new ids are added,
    // and known ids are updated.
    val currentIds = validMarkers.map { it.id }.toSet()
    // This is a live view of the keys. The subtraction below builds a separate set, so removing
    // entries inside the loop does not disturb the iteration.
    val existingIds = overlayOtherMarkers.keys

    (existingIds - currentIds).forEach { id ->
        try {
            overlayOtherMarkers[id]?.remove()
        } catch (_: Exception) {
        }
        // The reverse lookup entry is dropped together with the marker, so markerMap does not keep
        // markers that are gone from the map.
        overlayOtherMarkers.remove(id)?.let { markerMap.remove(it) }
    }

    validMarkers.forEach { mapMarker ->
        val existingMarker = overlayOtherMarkers[mapMarker.id]
        if (existingMarker == null) {
            // No icon is set here, unlike the start and end markers.
            val newMarker = amap.addMarker(
                MarkerOptions()
                    .position(mapMarker.position)
                    .title(mapMarker.title)
                    .snippet(mapMarker.snippet)
                    .anchor(0.5f, 1.0f)
                    .zIndex(2f)
            )
            // If addMarker returns null, nothing is recorded, so the next call tries to add this
            // marker again.
            if (newMarker != null) {
                overlayOtherMarkers[mapMarker.id] = newMarker
                markerMap[newMarker] = mapMarker
            }
        } else {
            // The lookup is refreshed before the setters run, so it holds the latest MapMarker
            // even if they throw. When two entries share an id, the later one updates the marker
            // the earlier one created, so the last entry wins.
            markerMap[existingMarker] = mapMarker
            try {
                existingMarker.position = mapMarker.position
                existingMarker.snippet = mapMarker.snippet
            } catch (_: Exception) {
            }
        }
    }
}
