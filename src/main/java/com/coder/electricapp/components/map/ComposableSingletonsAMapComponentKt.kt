package com.coder.electricapp.components.map

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amap.api.maps.model.LatLng

/**
 * Holds one shared preview lambda. It shows AMapComponent at a fixed centre, zoom 14, with the
 * device location shown.
 */
internal object ComposableSingletonsAMapComponentKt {
    @JvmStatic
    val previewLambda: @Composable () -> Unit = {
        AMapComponent(
            modifier = Modifier
                .fillMaxWidth()
                .height(600.dp),
            initialLatLng = LatLng(36.287798, 120.402680),
            initialZoom = 14f,
            useDefaultGps = true
        )
    }
}
