package com.coder.electricapp.components.form

/**
 * 定位状态枚举
 */
enum class LocationState {
    IDLE,        // 初始状态
    LOCATING,    // 定位中
    SUCCESS,     // 定位成功
    FAILED,      // 定位失败
    /**
     * This is kept separate from FAILED so a denied permission can be told apart from a failed
     * fix.
     */
    PERMISSION_DENIED // 权限被拒绝
}
