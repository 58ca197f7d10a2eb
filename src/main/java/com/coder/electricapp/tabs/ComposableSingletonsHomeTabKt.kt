/*
 * Keeps a single reusable composable lambda that renders HomeTab.
 */
package com.coder.electricapp.tabs

import androidx.compose.runtime.Composable

/**
 * 可组合函数单例
 */
internal object `ComposableSingletons$HomeTabKt` {
    internal val homeTabContent: @Composable () -> Unit = {
        HomeTab()
    }
}
