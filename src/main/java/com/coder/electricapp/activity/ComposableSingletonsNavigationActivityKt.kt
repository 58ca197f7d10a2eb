package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import com.amap.api.maps.model.LatLng

/**
 * Fixed sample coordinates and distance text; the trailing lambda does nothing.
 */
internal val navigationContentPreview: @Composable () -> Unit = {
    NavigationContent(
        startPoint = LatLng(36.067100,120.382600),
        endPoint = LatLng(36.287798,120.402680),
        distanceText = "30",
    ) {}
}
