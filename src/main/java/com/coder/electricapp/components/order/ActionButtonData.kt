package com.coder.electricapp.components.order

// 操作按钮数据类
data class ActionButtonData(
    val name: String,  // 按钮名称
    val bgColor: String,  // 背景颜色
    val textColor: String,  // 文字颜色
    val borderColor: String,  // 边框颜色
    val method: String,  // 方法名
    val params: List<String>  //方法参数
)
