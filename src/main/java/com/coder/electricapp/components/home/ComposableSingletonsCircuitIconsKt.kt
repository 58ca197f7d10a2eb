/*
 * Wraps CircuitIcons in a composable that stretches it to full width with 16 dp padding on every
 * side.
 */
package com.coder.electricapp.components.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun CircuitIconsMockPreview() {
    CircuitIcons(
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    )
}
