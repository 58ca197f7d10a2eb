package com.coder.electricapp.components.navigation

/**
 * 底部导航栏项目数据类
 * 
 * @param title 标题
 * @param selectedIcon 选中状态图标
 * @param unselectedIcon 未选中状态图标
 */
data class BottomNavItem(
    val title: String,
    val selectedIcon: Int,
    val unselectedIcon: Int
)
