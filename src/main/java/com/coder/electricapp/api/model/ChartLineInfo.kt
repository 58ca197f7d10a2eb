package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 充电曲线信息
 */
data class ChartLineInfo(
    @SerializedName("name")
    val name: String, // 曲线名称 - 用于图例显示
    
    @SerializedName("field")
    val field: String, // 字段名
    
    @SerializedName("unit")
    val unit: String, // 单位
    
    @SerializedName("value")
    val value: Double, // 当前值
    
    @SerializedName("group")
    val group: String // 分组名称
)
