package com.coder.electricapp.components.map

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amap.api.maps.model.LatLng

/**
 * Holds one shared preview lambda. It shows AMapComponent at a fixed centre, zoom 14, with the
 * native map and both controls enabled.
 */
internal object ComposableSingletonsAMapComponentKt {
    @JvmStatic
    val previewLambda: @Composable () -> Unit = {
        AMapComponent(
            modifier = Modifier
                .fillMaxWidth()
                .height(600.dp),
            center = LatLng(36.287798, 120.402680),
            zoom = 14f,
            useNativeAMap = true,
            showZoomControls = true,
            showLocationButton = true
        )
    }
}
