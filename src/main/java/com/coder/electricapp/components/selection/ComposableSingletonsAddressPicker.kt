package com.coder.electricapp.components.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * The dialog starts visible, and onDismiss only sets the flag to false. Nothing here shows it
 * again while this sample stays composed.
 */
internal val addressPickerSample: @Composable () -> Unit = {
    val showDialog = remember { mutableStateOf(true) }
    val selectedAddress = remember {
        // Each name is paired with its id. onAddressSelected replaces the whole AddressInfo
        // instead of single fields.
        mutableStateOf(
            AddressInfo(
                province = "北京市",
                provinceId = "110000",
                city = "北京市",
                cityId = "110100000000",
                district = "朝阳区",
                districtId = "110105000000"
            )
        )
    }

    AddressPicker(
        title = "选择地址",
        selectedAddress = selectedAddress.value,
        onAddressSelected = { selectedAddress.value = it },
        onDismiss = { showDialog.value = false },
        visible = showDialog.value
    )
}
