/*
 * Holds a sample composable lambda that shows AddressPicker, driven by two remembered states kept
 * across recompositions. The open flag starts true and feeds show; onDismiss clears it, which
 * hides the picker on the next recomposition.
 */
package com.coder.electricapp.components.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

internal val addressPickerSample: @Composable () -> Unit = {
    val showDialog = remember { mutableStateOf(true) }
    val selectedAddress = remember {
        // The seeded address is passed as info, and each selection replaces it whole.
        mutableStateOf(
            AddressInfo(
                province = "北京市",
                provinceCode = "110000",
                city = "北京市",
                cityCode = "110100000000",
                area = "朝阳区",
                areaCode = "110105000000"
            )
        )
    }

    AddressPicker(
        title = "选择地址",
        info = selectedAddress.value,
        onAddressSelected = { selectedAddress.value = it },
        onDismiss = { showDialog.value = false },
        show = showDialog.value
    )
}
