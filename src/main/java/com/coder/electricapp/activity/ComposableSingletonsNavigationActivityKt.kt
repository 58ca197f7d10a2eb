package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import com.amap.api.maps.model.LatLng

/**
 * Fixed sample coordinates and order id; the trailing lambda does nothing.
 */
internal val navigationContentPreview: @Composable () -> Unit = {
    NavigationContent(
        startLatLng = LatLng(36.067100,120.382600),
        endLatLng = LatLng(36.287798,120.402680),
        orderId = "30",
    ) {}
}
