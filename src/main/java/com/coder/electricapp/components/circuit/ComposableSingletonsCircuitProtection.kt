/*
 * Shows CircuitProtection in the IDE preview, stretched to full width with 20 dp of padding.
 */
package com.coder.electricapp.components.circuit

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
@Preview(showBackground = true)
private fun CircuitProtectionMockPreview() {
    // Arguments go by position: the modifier first, then two integer zeros whose meaning comes
    // from CircuitProtection's parameter order.
    CircuitProtection(
        Modifier
            .fillMaxWidth()
            .padding(20.dp),
        0,
        0
    )
}
