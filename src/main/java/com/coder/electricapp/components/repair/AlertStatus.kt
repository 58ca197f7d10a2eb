package com.coder.electricapp.components.repair

/**
 * 告警状态枚举
 */
enum class AlertStatus {
    /**
     * Reordering these constants changes each one's ordinal and the order of values().
     */
    PENDING,        // 告警未派单
    HAS_ORDER,      // 已有报修单
    IN_PROGRESS,    // 报修进度
    COMPLETED,      // 报修完结
    PRICE           // 报修价格
}
