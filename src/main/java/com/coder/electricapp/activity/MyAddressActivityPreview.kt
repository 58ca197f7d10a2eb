package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Preview only: all callbacks are no-ops, so taps do nothing here.
 */
@Preview(showBackground = true)
@Composable
fun MyAddressActivityPreview() {
    ElectricAppTheme {
        MyAddressActivity().MyAddressContent(
            onBackClick = {},
            onAddAddressClick = {},
            onEditAddressClick = {}
        )
    }
}
