package com.coder.electricapp.components.map

import com.amap.api.maps.model.LatLng

/**
 * 地图标记数据
 */
data class MapMarker(
    val id: String,
    val position: LatLng,
    val title: String? = null,
    val snippet: String? = null,
    val tag: Any? = null
)
