package com.coder.electricapp.components.selection

import androidx.compose.foundation.lazy.LazyListState

/**
 * 滚轮滚动到中心位置
 * @param index 目标索引
 * @param listState 列表状态
 * @param scrollOffset 滚动偏移量
 */
internal suspend fun scrollToCenterEffect(
    index: Int,
    listState: LazyListState,
    scrollOffset: Int
) {
    // scrollToCenter takes the list state and offset before the index.
    scrollToCenter(listState, scrollOffset, index)
}
