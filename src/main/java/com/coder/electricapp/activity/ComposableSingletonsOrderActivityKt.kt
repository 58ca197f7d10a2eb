package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

/**
 * Constructs OrderActivity directly to reach its composable; onBackClick does nothing.
 */
internal val orderContentPreview: @Composable () -> Unit = {
    OrderActivity().OrderContent(onBackClick = {})
}
