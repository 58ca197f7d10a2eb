package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 工种信息
 */
data class ElectricianType(
    @SerializedName("id") val id: Int,                    // 工种ID
    @SerializedName("code") val code: String,             // 工种编码
    @SerializedName("name") val name: String,             // 工种名称
    @SerializedName("projects") val projects: List<ElectricianProject>, // 关联项目列表
    @SerializedName("created_at") val createdAt: String,  // 创建时间
    @SerializedName("updated_at") val updatedAt: String   // 更新时间
)
