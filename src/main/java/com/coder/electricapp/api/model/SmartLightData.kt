package com.coder.electricapp.api.model

/**
 * 智能灯数据类
 */
data class SmartLightData(
    val id: Int,                           // id
    val lightNumber: String,               // 灯号
    val isOnline: Boolean,                 // 灯是否在线
    val brightness: Int,                   // 亮度
    val isDemo: Boolean,                   // demo 标记
    val voltage: String,                   // 电压
    val current: String,                   // 电流
    val leakageCurrent: String,            // 漏电流
    val alarmStatus: String,               // 告警状态
    val isLightOn: Boolean,                // 开关状态
    val canControl: Boolean,               // 控制权限
    val uniqueId: String,                   // 唯一id

    // 文字颜色配置
    val voltageColor: String = "#000000",          // 电压文字颜色
    val currentColor: String = "#000000",          // 电流文字颜色
    val leakageCurrentColor: String = "#000000",   // 漏电流文字颜色
    val alarmStatusColor: String = "#000000"      // 告警状态文字颜色
)
