package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

/**
 * The order id here is a fixed 30; both callbacks do nothing.
 */
internal val orderDetailContentPreview: @Composable () -> Unit = {
    OrderDetailContent(orderId = 30, onBack = {}) {

    }
}
