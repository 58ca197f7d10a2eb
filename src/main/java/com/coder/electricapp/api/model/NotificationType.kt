package com.coder.electricapp.api.model

/**
 * 消息类型（由 NotificationTypesResponse.items 的 key/name 构造）
 */
data class NotificationType(
    val key: String,
    val name: String
)
