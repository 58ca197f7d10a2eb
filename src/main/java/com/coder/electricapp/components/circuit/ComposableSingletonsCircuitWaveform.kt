/*
 * Previews CircuitWaveform with twenty fixed readings drawn against a 220.0 baseline, at full
 * width with 20 dp padding.
 */
package com.coder.electricapp.components.circuit

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Private and argument-free, as a Compose preview needs, and showBackground gives the waveform a
 * plain backdrop.
 */
@Composable
@Preview(showBackground = true)
private fun CircuitWaveformMockPreview() {
    // With baseline = 220.0, nine of these twenty readings (range 215.0 to 224.0) lie below baseline.
    val mockPowerData = listOf(220.0, 223.0, 215.0, 217.0, 221.0, 219.0, 223.0, 221.0, 218.0, 222.0,
                              219.0, 223.0, 222.0, 215.0, 224.0, 215.0, 217.0, 221.0, 220.0, 215.0)

    // Named arguments are used here, so swapping the order of data and baseline would not change
    // the call.
    CircuitWaveform(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        data = mockPowerData,
        baseline = 220.0
    )
}
