/*
 * Stores composable lambdas for reuse: two draw ShopScreen, one with defaults and one with
 * selecting set to true, and one draws a cancel label.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.textBlack

/** ShopActivity 复用的无捕获 Composable lambda。 */
internal object `ComposableSingletons$ShopActivityKt` {
    /**
     * No arguments are passed, so every ShopScreen parameter takes its default.
     */
    internal val shopScreenPreview: @Composable () -> Unit = {
        ShopScreen()
    }

    /**
     * Same screen as the lambda above, in selection mode.
     */
    internal val selectingShopScreenPreview: @Composable () -> Unit = {
        ShopScreen(selecting = true)
    }

    /**
     * The RowScope receiver lets this text fill a row-scoped content slot.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消", color = textBlack, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
