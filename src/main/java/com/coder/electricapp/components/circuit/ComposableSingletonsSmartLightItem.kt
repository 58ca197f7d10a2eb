/*
 * Two previews lay out SmartLightItem rows in a padded Column spaced 16 dp apart, the first
 * without callbacks and the second with switch and brightness callbacks. Each call fills the
 * leading parameters by position: name, a flag, an integer level, another flag, three reading
 * strings, a status text, four hex color strings, then trailing flags.
 */
package com.coder.electricapp.components.circuit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Stops after the thirteenth argument and passes no callbacks, so every later SmartLightItem
 * parameter must have a default value.
 */
@Composable
@Preview(showBackground = true)
private fun SmartLightItemsPreview() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 模拟开启状态的灯
        SmartLightItem(
            "1号灯", true, 80, true,
            "220V", "2.2A", "0.36A", "正常",
            "#000000", "#20B25D", "#FF8717", "#00B565",
            false
        )

        // 模拟关闭状态的灯
        SmartLightItem(
            "2号灯", false, 0, false,
            "0V", "0A", "0A", "离线",
            "#999999", "#999999", "#999999", "#ff0000",
            false
        )
    }
}

/**
 * Passes fifteen positional arguments plus named onSwitchChanged and onBrightnessClick lambdas
 * that do nothing, so taps in this preview change no state.
 */
@Composable
@Preview(showBackground = true)
private fun SmartLightItemsWithCallbacksPreview() {
    // The last two positional flags step down across the three rows, from true/true to true/false
    // to false/false, so each combination shows side by side.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 模拟开启状态的灯
        SmartLightItem(
            "1号灯", true, 80, true,
            "220V", "2.2A", "0.36A", "正常",
            "#000000", "#20B25D", "#FF8717", "#00B565",
            true, true, true,
            onSwitchChanged = { },
            onBrightnessClick = { }
        )

        // 模拟关闭状态但有功率的灯
        SmartLightItem(
            "2号灯", true, 0, false,
            "220V", "0A", "0A", "正常",
            "#000000", "#999999", "#999999", "#00B565",
            true, true, false,
            onSwitchChanged = { },
            onBrightnessClick = { }
        )

        // 模拟无功率的灯
        SmartLightItem(
            "3号灯", false, 0, false,
            "0V", "0A", "0A", "离线",
            "#999999", "#999999", "#999999", "#ff0000",
            true, false, false,
            onSwitchChanged = { },
            onBrightnessClick = { }
        )
    }
}
