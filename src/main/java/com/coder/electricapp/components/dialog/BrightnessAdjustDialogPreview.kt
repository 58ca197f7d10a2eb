/*
 * Renders BrightnessAdjustDialog, themed and visible, for the preview, with brightness preset to
 * 80 and callbacks that ignore their input.
 */
package com.coder.electricapp.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.coder.electricapp.ui.theme.ElectricAppTheme

@Preview(showBackground = true)
@Composable
fun BrightnessAdjustDialogMockPreview() {
    ElectricAppTheme {
        BrightnessAdjustDialog(
            showDialog = true,
            currentBrightness = 80,
            onDismiss = {},
            onConfirm = { brightness ->
                // 预览中不需要实际处理
            }
        )
    }
}
