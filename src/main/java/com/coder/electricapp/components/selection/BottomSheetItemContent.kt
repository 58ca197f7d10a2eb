/*
 * Renders one picker row per index, highlights the row matching a shared centered index, and on
 * tap launches a coroutine that scrolls that row to center.
 */
package com.coder.electricapp.components.selection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BottomSheetItemContent(
    private val items: List<String>,
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val scrollOffset: Int,
    private val centeredItemIndex: State<Int>
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The centered value runs one ahead of item indexes, so a centered value of 3 highlights
        // the row at index 2.
        val isSelected = index + 1 == centeredItemIndex.value
        PickerItem(text = item, selected = isSelected, onClick = {
            coroutineScope.launch {
                lazyListState.scrollToCenter(scrollOffset, index)
            }
        })
    }
}
