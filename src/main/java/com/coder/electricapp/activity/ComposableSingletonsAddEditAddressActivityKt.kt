/*
 * Holds fixed Compose content blocks for the add/edit address screen. Three previews call
 * AddEditAddressScreen with its default arguments, with (false, 0) and with (true, 1), and the
 * other values draw button labels and the delete confirmation dialog's title and text. Each value
 * is a stored property of an object, so every use gets the same lambda instance.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAddEditAddressActivityKt {
    // 不捕获外部状态的 @Composable lambda 单例，供地址编辑界面复用
    internal val addAddressScreenPreview: @Composable () -> Unit = {
        AddEditAddressScreen(false, 0)
    }
    /**
     * The RowScope receiver lets these labels go straight into Row-based content slots, such as a
     * Material 3 button's content.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
    internal val defaultAddEditAddressScreenPreview: @Composable () -> Unit = lambda@{
        AddEditAddressScreen()
    }
    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text("返回")
    }
    internal val editAddressScreenPreview: @Composable () -> Unit = {
        AddEditAddressScreen(true, 1)
    }
    internal val deleteConfirmationText: @Composable () -> Unit = lambda@{
        Text("确定要删除这个地址吗？删除后无法恢复。")
    }
    internal val deleteConfirmationTitle: @Composable () -> Unit = lambda@{
        Text("确认删除")
    }
    /**
     * Only this label sets a colour: red marks the delete action, while the cancel and back labels
     * use the default text colour.
     */
    internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("删除", color = Color.Red)
    }
}
