/*
 * Renders MyAddressActivity's address content with a fixed selected id of 0 and callbacks that do
 * nothing.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

/**
 * Constructs the activity directly to reach its member composable.
 */
internal val myAddressContentPreview: @Composable () -> Unit = {
    MyAddressActivity().MyAddressContent(
        selectedAddressId = 0,
        onBackClick = {},
        onAddAddressClick = {},
        onEditAddressClick = { _ -> },
    )
}
