package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

// Main response
data class ArticleDetailResponse(
    @SerializedName("detail") val detail: List<ArticleDetail>
)
