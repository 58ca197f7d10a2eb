package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

// Single article detail
data class ArticleDetail(
    @SerializedName("id") val id: Int,
    @SerializedName("group") val group: String?,
    @SerializedName("slug") val slug: String?,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("poster") val poster: String,
    @SerializedName("content") val content: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("status") val status: Int,
    @SerializedName("sort") val sort: Int,
    @SerializedName("star") val star: Int
)
