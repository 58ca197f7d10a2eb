/*
 * Hands the target index, list state and offset to scrollToCenter; it suspends, so call it from a
 * coroutine.
 */
package com.coder.electricapp.components.selection

import androidx.compose.foundation.lazy.LazyListState

suspend fun addressPickerWheelScroll(
    index: Int,
    items: List<String>,
    lazyListState: LazyListState,
    scrollOffset: Int
) {
    scrollToCenter(lazyListState, scrollOffset, index)
}
