/*
 * Preview entry that wraps an ElectricianOrderActivity instance in the app theme for the Compose
 * preview.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.coder.electricapp.ui.theme.ElectricAppTheme

@Preview(showBackground = true)
@Composable
fun ElectricianOrderActivityPreview() {
    ElectricAppTheme {
        ElectricianOrderActivity()
    }
}
