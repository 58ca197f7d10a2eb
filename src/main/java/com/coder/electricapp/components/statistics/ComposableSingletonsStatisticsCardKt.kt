package com.coder.electricapp.components.statistics

import androidx.compose.runtime.Composable

/**
 * 显示模拟数据的StatisticsCard内容
 */
internal val statisticsCardMockContent: @Composable () -> Unit = {
    StatisticsCardWithMockData()
}
