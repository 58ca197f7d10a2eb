/*
 * Gson response with image and video media lists, each defaulting to empty when constructed in
 * Kotlin.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class FinishInfoResponse(
    @SerializedName("images")
    val images: List<MediaItem> = emptyList(),
    @SerializedName("videos")
    val videos: List<MediaItem> = emptyList()
)
