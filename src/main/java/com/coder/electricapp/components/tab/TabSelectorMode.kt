package com.coder.electricapp.components.tab

/**
 * TabSelector模式
 */
enum class TabSelectorMode {
    /**
     * 简单模式：无滑动手势
     */
    SIMPLE,

    /**
     * 可滑动模式：支持拖动切换
     */
    SWIPEABLE
}
