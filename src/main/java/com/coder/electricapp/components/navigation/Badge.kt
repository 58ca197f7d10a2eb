package com.coder.electricapp.components.navigation

/**
 * 角标信息
 *
 * @param count 数字
 * @param showDot 是否显示圆点（count为0时生效）
 */
data class Badge(
    val count: Int = 0,
    val showDot: Boolean = false
) {
    /**
     * 是否应该显示角标
     */
    val shouldShow: Boolean
        get() = count > 0 || (count == 0 && showDot)
}
