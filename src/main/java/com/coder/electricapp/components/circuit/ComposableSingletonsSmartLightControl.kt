/*
 * Previews SmartLightControl at full width with 20 dp padding, passing nothing but the modifier.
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
private fun SmartLightControlMockPreview() {
    // The modifier is passed by position, so it must stay SmartLightControl's first parameter for
    // this call to compile.
    SmartLightControl(
        Modifier
            .fillMaxWidth()
            .padding(20.dp)
    )
}
