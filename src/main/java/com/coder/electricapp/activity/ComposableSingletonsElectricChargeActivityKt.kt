/*
 * Holds one preview block that builds a fresh ElectricChargeActivity only to call its
 * ElectricChargeScreen member composable.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsElectricChargeActivityKt {
    // 不捕获外部状态的 @Composable lambda 单例，供电费界面复用
    internal val electricChargeScreenPreview: @Composable () -> Unit = lambda@{
        ElectricChargeActivity().ElectricChargeScreen()
    }
}
