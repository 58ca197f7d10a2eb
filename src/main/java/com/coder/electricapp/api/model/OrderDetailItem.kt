package com.coder.electricapp.api.model

/**
 * 订单详情条目（label/value），与订单详情组件共用
 */
typealias OrderDetailItem = com.coder.electricapp.components.order.OrderDetailItem

/**
 * 订单详情操作按钮，字段与 ActionButton 相同
 */
typealias OrderDetailActionButton = ActionButton

/**
 * 订单详情操作按钮的参数项（参数名）
 */
typealias OrderDetailSubItem = String
