package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

// 故障信息
data class FaultInfo(
    @SerializedName("id") val id: Int,  // 故障ID
    @SerializedName("name") val name: String,  // 故障名称
    @SerializedName("desc") val desc: String,  // 故障描述
    @SerializedName("status") val status: Int,  // 状态
    @SerializedName("created_at") val createdAt: String,  // 创建时间
    @SerializedName("updated_at") val updatedAt: String,  // 更新时间
    @SerializedName("sort") val sort: Int,  // 排序
    @SerializedName("pay") val pay: Int,  // 支付类型
    @SerializedName("price") val price: String,  // 价格
    @SerializedName("goods") val goods: Any?,  // 配件（可能为null）
    @SerializedName("type") val type: Int,  // 类型
    @SerializedName("with_service") val withService: Int  // 是否含服务
)
