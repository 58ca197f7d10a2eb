/*
 * Gson model of one KYC record, mapping snake_case JSON keys such as id_card_number onto camelCase
 * properties, with both ID images nested in KycDetailImages.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only remark is declared nullable; the timestamps stay as raw strings and status as a raw Int.
 */
data class KycDetail(
    @SerializedName("_id")
    val id: String,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("channel_id")
    val channelId: Int,
    @SerializedName("link_id")
    val linkId: Int,
    @SerializedName("id_card_name")
    val idCardName: String,
    @SerializedName("id_card_number")
    val idCardNumber: String,
    @SerializedName("images")
    val images: KycDetailImages,
    @SerializedName("status")
    val status: Int,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("remark")
    val remark: String?
)
