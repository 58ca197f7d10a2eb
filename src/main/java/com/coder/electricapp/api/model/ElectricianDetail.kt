/*
 * Gson fills one ElectricianDetail from a JSON object, keeping every date and timestamp as a raw
 * string and nesting the two image models.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * typeChildCode is a JSON array of strings, while typeMainCode is a single string, and imageSource
 * is declared nullable while images is not.
 */
data class ElectricianDetail(
    @SerializedName("id")
    val id: Int,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("type_main_code")
    val typeMainCode: String,
    @SerializedName("type_child_code")
    val typeChildCode: List<String>,
    @SerializedName("get_date")
    val getDate: String,
    @SerializedName("re_date")
    val reDate: String,
    @SerializedName("valid_start_date")
    val validStartDate: String,
    @SerializedName("valid_end_date")
    val validEndDate: String,
    @SerializedName("office")
    val office: String,
    @SerializedName("images")
    val images: ElectricianDetailImages,
    @SerializedName("image_source")
    val imageSource: ElectricianDetailImageSource?,
    @SerializedName("status")
    val status: Int,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
