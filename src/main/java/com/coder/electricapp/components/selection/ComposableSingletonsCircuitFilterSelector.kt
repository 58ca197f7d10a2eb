package com.coder.electricapp.components.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * The initial set holds "全部线路", which is an exact entry of options. onSelectionChange replaces the whole
 * set instead of adding to it.
 */
internal val circuitFilterSelectorSample: @Composable () -> Unit = {
    val showDialog = remember { mutableStateOf(true) }
    val selectedCircuits = remember { mutableStateOf(setOf("全部线路")) }
    val options = listOf("全部线路", "1号车间", "3号车间", "4号车间", "5号车间")

    CircuitFilterSelector(
        options = options,
        selected = selectedCircuits.value,
        onSelectionChange = { selectedCircuits.value = it },
        onDismiss = { showDialog.value = false },
        visible = showDialog.value
    )
}
