/*
 * Gson request body for an electrician application, mapping each property to the snake_case JSON
 * key named in its annotation.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * typeChildCode is sent as a JSON array and images as a nested object.
 */
data class ApplyElectricianRequest(
    @SerializedName("gender") val gender: String,
    @SerializedName("type_main_code") val typeMainCode: String,
    @SerializedName("type_child_code") val typeChildCode: List<String>,
    @SerializedName("get_date") val getDate: String,
    @SerializedName("re_date") val reDate: String,
    @SerializedName("valid_start_date") val validStartDate: String,
    @SerializedName("valid_end_date") val validEndDate: String,
    @SerializedName("office") val office: String,
    @SerializedName("images") val images: ElectricianImages
)
