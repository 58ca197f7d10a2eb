package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 评价列表响应
 */
data class CommentItemsResponse(
    @SerializedName("items")
    val items: List<ServiceCommentItem> = emptyList()
)
