/*
 * Holds one preview lambda that draws OrderMapComponent with no data.
 */
package com.coder.electricapp.components.order

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * OrderMapComponent 中复用的 Composable lambda 集合
 */
internal object OrderMapComponentLambdas {
    /**
     * This passes null as the first argument and fixes the height at 300 dp, so the preview has a
     * bounded size.
     */
    val orderMapPreview: @Composable () -> Unit = {
        OrderMapComponent(
            null,
            modifier = Modifier.height(300.dp)
        )
    }
}
