/*
 * Provides a white retry label for Row-based button slots and a preview of the customer service
 * content that runs without a live screen.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.coder.electricapp.ui.theme.white

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsCustomerServiceActivityKt {
    // 不捕获外部状态的 @Composable lambda 单例，供客服界面复用
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text("重试", color = white)
    }
    /**
     * Both callbacks are empty, so the preview's actions do nothing.
     */
    internal val customerServiceContentPreview: @Composable () -> Unit = {
        CustomerServiceActivity().CustomerServiceContent(
            {},
            {}
        )
    }
}
