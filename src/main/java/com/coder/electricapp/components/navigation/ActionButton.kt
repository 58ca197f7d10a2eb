package com.coder.electricapp.components.navigation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 操作按钮
 *
 * @param icon 图标向量
 * @param iconResId 图标资源ID
 * @param text 按钮文字
 * @param textColor 文字颜色
 * @param tint 图标着色
 * @param backgroundColor 按钮背景色
 * @param contentDescription 无障碍描述
 * @param badge 角标信息
 * @param onClick 点击事件
 */
data class ActionButton(
    val icon: ImageVector? = null,
    val iconResId: Int? = null,
    val text: String? = null,
    val textColor: Color? = null,
    val tint: Color? = null,
    val backgroundColor: Color? = null,
    val contentDescription: String = "",
    val badge: Badge? = null,
    val onClick: () -> Unit
) {
    init {
        // Rejects a button with nothing to render; contentDescription alone does not pass. A
        // failure throws IllegalArgumentException when the button is constructed.
        require(icon != null || iconResId != null || text != null) {
            "必须提供icon、iconResId或text"
        }
    }
}
