/*
 * Gson maps this response to one fault's brief info, its image and video media lists, and its
 * attached goods items.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class FaultGoodsInfoResponse(
    @SerializedName("fault_info")
    val faultInfo: FaultBriefInfo,
    @SerializedName("images")
    val images: List<MediaItem>,
    @SerializedName("videos")
    val videos: List<MediaItem>,
    @SerializedName("goods")
    val goods: List<FaultGoodsInfoItem>
)
