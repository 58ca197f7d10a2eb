package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 分类信息
 */
data class CategoryItem(
    @SerializedName("id")
    val id: Int,
    
    @SerializedName("name")
    val name: String,
    
    @SerializedName("sort")
    val sort: Int,
    
    @SerializedName("status")
    val status: Int,
    
    @SerializedName("created_at")
    val createdAt: String,
    
    @SerializedName("updated_at")
    val updatedAt: String
)
