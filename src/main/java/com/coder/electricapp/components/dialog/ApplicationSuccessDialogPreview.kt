package com.coder.electricapp.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.coder.electricapp.ui.theme.ElectricAppTheme

@Preview(showBackground = true)
@Composable
fun ApplicationSuccessDialogPreview() {
    // Wraps the dialog in ElectricAppTheme so it shows app colors; all callbacks do nothing.
    ElectricAppTheme {
        ApplicationSuccessDialog(
            isVisible = true,
            onDismiss = {},
            onConfirm = {}
        )
    }
}
