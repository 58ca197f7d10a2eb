package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 帮助文章数据类
 */
data class HelpArticle(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("poster")
    val poster: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("sort")
    val sort: Int
)
