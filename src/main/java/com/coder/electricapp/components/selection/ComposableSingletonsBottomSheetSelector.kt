/*
 * Holds a sample composable lambda that opens BottomSheetSelector over five option strings, with
 * the open flag and chosen index remembered across recompositions; onDismiss clears the flag so
 * the sheet hides.
 */
package com.coder.electricapp.components.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

internal val bottomSheetSelectorSample: @Composable () -> Unit = {
    val showDialog = remember { mutableStateOf(true) }
    val selectedIndex = remember { mutableIntStateOf(2) }
    val options = listOf("1号电表", "2号电表", "3号电表", "4号电表", "5号电表")

    BottomSheetSelector(
        title = "选择电表",
        items = options,
        selectedIndex = selectedIndex.intValue,
        onItemSelected = { selectedIndex.intValue = it },
        onDismiss = { showDialog.value = false },
        show = showDialog.value
    )
}
