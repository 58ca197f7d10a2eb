package com.coder.electricapp.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.coder.electricapp.ui.theme.ElectricappTheme

@Preview(showBackground = true)
@Composable
fun ApplicationSuccessDialogPreview() {
    // Wraps the dialog in ElectricappTheme so it shows app colors; all callbacks do nothing.
    ElectricappTheme {
        ApplicationSuccessDialog(
            visible = true,
            onDismiss = {},
            onConfirm = {}
        )
    }
}
