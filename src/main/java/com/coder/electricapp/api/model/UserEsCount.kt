package com.coder.electricapp.api.model

/**
 * 用户订单统计（与电工订单统计 EcEsCount 字段相同）
 */
typealias UserEsCount = EcEsCount
