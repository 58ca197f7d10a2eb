package com.coder.electricapp.components.message

/**
 * 消息数据模型
 * @param title 标题
 * @param content 内容
 * @param time 时间
 * @param type 消息类型
 */
data class MessageData(
    val title: String,
    val content: String,
    val time: String,
    val type: String
)
