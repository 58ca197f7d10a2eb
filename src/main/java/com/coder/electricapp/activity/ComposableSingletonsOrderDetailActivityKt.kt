package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

/**
 * Distance here is an Int, unlike NavigationContent's text; both callbacks do nothing.
 */
internal val orderDetailContentPreview: @Composable () -> Unit = {
    OrderDetailContent(distanceInt = 30, onActionChangeDetail = {}) {

    }
}
